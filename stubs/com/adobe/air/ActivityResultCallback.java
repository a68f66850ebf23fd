package com.adobe.air;

import android.content.Intent;

/**
 * Stand-in for the AIR runtime's ActivityResultCallback (the runtime is not served here).
 */
public interface ActivityResultCallback
{
    void onActivityResult( int requestCode, int resultCode, Intent data );
}
