package com.adobe.air;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AIR runtime's AndroidActivityWrapper (the runtime is not served here). It holds
 * the app's activity, which whoever plays the runtime hands in, and the state change callbacks
 * added for it; dispatchConfigurationChanged is how that side hands them a configuration change.
 * A new activity starts with no callbacks.
 */
public class AndroidActivityWrapper
{
    public enum ActivityState
    {
        STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    private static final AndroidActivityWrapper _instance = new AndroidActivityWrapper();

    private Activity _activity;
    private final List<StateChangeCallback> _stateChangeCallbacks = new ArrayList<>();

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
        _stateChangeCallbacks.clear();
    }

    /** Kept nowhere: nothing in the project starts an activity for a result. */
    public void addActivityResultListener( ActivityResultCallback callback )
    {
    }

    public void removeActivityResultListener( ActivityResultCallback callback )
    {
    }

    public void addActivityStateChangeListner( StateChangeCallback callback )
    {
        _stateChangeCallbacks.add( callback );
    }

    public void removeActivityStateChangeListner( StateChangeCallback callback )
    {
        _stateChangeCallbacks.remove( callback );
    }

    /** The runtime's side: hands the activity's configuration change to every callback added. */
    public void dispatchConfigurationChanged( Configuration config )
    {
        for (StateChangeCallback callback : new ArrayList<>( _stateChangeCallbacks ))
            callback.onConfigurationChanged( config );
    }
}
