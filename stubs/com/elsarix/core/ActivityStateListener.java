package com.elsarix.core;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Replacement for the maker's core library (not served here): the activity callbacks an extension
 * part may listen to, each doing nothing unless overridden.
 */
public class ActivityStateListener
{
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {}

    public void onStart() {}

    public void onRestart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onConfigurationChanged( Configuration config ) {}
}
