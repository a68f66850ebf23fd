package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;

/**
 * Stand-in for the AIR runtime's FREContext (the runtime is not served here). The activity is the
 * one handed to AndroidActivityWrapper; status events go to the listener that whoever plays the
 * runtime sets, in the order they are dispatched.
 */
public abstract class FREContext
{
    /** Receives the status events of one context, as the runtime's event queue would. */
    public interface StatusEventListener
    {
        void onStatusEvent( String code, String level );
    }

    private StatusEventListener _statusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity()
    {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    public void setStatusEventListener( StatusEventListener listener )
    {
        _statusEventListener = listener;
    }

    public void dispatchStatusEventAsync( String code, String level )
    {
        // Calls the listener at once, unlike AIR, which queues the event.
        if (_statusEventListener != null)
        {
            _statusEventListener.onStatusEvent( code, level );
        }
    }
}
