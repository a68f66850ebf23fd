package com.adobe.air;

import android.app.Activity;

/**
 * Stand-in for the AIR runtime's AndroidActivityWrapper (the runtime is not served here). It holds
 * the app's activity, which whoever plays the runtime hands in. It delivers no activity callbacks
 * of its own: the runtime's side calls a context's callbacks itself.
 */
public class AndroidActivityWrapper
{
    public enum ActivityState
    {
        STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    private static final AndroidActivityWrapper _instance = new AndroidActivityWrapper();

    private Activity _activity;

    public static AndroidActivityWrapper GetAndroidActivityWrapper()
    {
        return _instance;
    }

    public Activity getActivity()
    {
        return _activity;
    }

    public void setActivity( Activity activity )
    {
        _activity = activity;
    }

    public void addActivityResultListener( ActivityResultCallback callback )
    {
    }

    public void addActivityStateChangeListner( StateChangeCallback callback )
    {
    }
}
