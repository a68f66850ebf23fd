package com.adobe.air;

import android.content.res.Configuration;

/**
 * Stand-in for the AIR runtime's StateChangeCallback (the runtime is not served here).
 */
public interface StateChangeCallback
{
    void onActivityStateChanged( AndroidActivityWrapper.ActivityState state );

    void onConfigurationChanged( Configuration config );
}
