/*
 * Acts as the AIR native-extension context on Android. It hands the runtime a table of named
 * functions and lazily owns the single PDFViewManager those functions share. It also relays
 * activity results, lifecycle changes and configuration changes from the AIR activity wrapper, and
 * turns dispatchEvent calls into status events for the ActionScript side. The public flag v is
 * shared state: VDKFunction writes it, and every pdfview function reads it before touching the
 * manager. The constructor registers with the wrapper and dispose undoes that registration, so
 * each instance stays reachable from the wrapper until dispose runs.
 */
package com.elsarix.extension.pdfreader;

import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.pdfreader.functions.ImplementationFunction;
import com.elsarix.extension.pdfreader.functions.IsSupportedFunction;
import com.elsarix.extension.pdfreader.functions.VDKFunction;
import com.elsarix.extension.pdfreader.functions.VersionFunction;
import com.elsarix.extension.pdfreader.functions.pdfview.CreateViewFunction;
import com.elsarix.extension.pdfreader.functions.pdfview.CurrentPageFunction;
import com.elsarix.extension.pdfreader.functions.pdfview.DisposeFunction;
import com.elsarix.extension.pdfreader.functions.pdfview.HideFunction;
import com.elsarix.extension.pdfreader.functions.pdfview.IsPDFViewSupportedFunction;
import com.elsarix.extension.pdfreader.functions.pdfview.LoadFunction;
import com.elsarix.extension.pdfreader.functions.pdfview.SetPageFunction;
import com.elsarix.extension.pdfreader.functions.pdfview.SetViewportFunction;
import com.elsarix.extension.pdfreader.functions.pdfview.ShowFunction;
import com.elsarix.extension.pdfreader.functions.pdfview.TotalPagesFunction;
import com.elsarix.extension.pdfreader.pdfview.PDFViewManager;
import com.elsarix.extension.pdfreader.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements both wrapper callback interfaces so this one object can be passed to the wrapper's
 * two registration calls in the constructor.
 */
public class PDFReaderContext
        extends
        FREContext
        implements
        IExtensionContext,
        ActivityResultCallback,
        StateChangeCallback
{
    //
    //  Variables
    //

    public final static String TAG                  = PDFReaderContext.class.getSimpleName();

    /**
     * Returned as-is by ImplementationFunction; VERSION below is returned the same way by
     * VersionFunction.
     */
    public final static String IMPLEMENTATION       = "Android";
    public final static String VERSION              = "1.0";

    /**
     * Starts true, so every pdfview function works until VDKFunction runs. That function
     * overwrites it with its result, and a false value makes each pdfview function skip the
     * manager and return its default of -1 or false.
     */
    public boolean              v                   = true;


    //
    //  Library Classes

    private AndroidActivityWrapper  _aaw            = AndroidActivityWrapper.GetAndroidActivityWrapper();

    //
    //      Activity Listeners

    private ArrayList<ActivityStateListener>    _listeners;

    //
    //  Managers

    private PDFViewManager      _manager;


    //
    //  Constructor
    //

    public PDFReaderContext()
    {
        // Registering here ties this context to the activity wrapper until dispose() unregisters
        // it.
        _aaw.addActivityResultListener( this );
        _aaw.addActivityStateChangeListner( this );

        _listeners          = new ArrayList<>();
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  FREContext Interface
    //
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // A fresh map and fresh function objects are built on each call. The keys are the names
        // the ActionScript side passes when it calls into this context, so renaming a key breaks
        // that side.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

        functions.put( "isSupported",                           new IsSupportedFunction() );
        functions.put( "version",                               new VersionFunction() );
        functions.put( "implementation",                        new ImplementationFunction() );
        // vV2 maps to VDKFunction, whose result sets v and so gates all the pdfview_ entries
        // below.
        functions.put( "vV2",                                   new VDKFunction() );

        //
        //      PDF View

        functions.put( "pdfview_isSupported",                   new IsPDFViewSupportedFunction() );
        functions.put( "pdfview_create",                        new CreateViewFunction() );
        functions.put( "pdfview_load",                          new LoadFunction() );
        functions.put( "pdfview_show",                          new ShowFunction() );
        functions.put( "pdfview_hide",                          new HideFunction() );
        functions.put( "pdfview_setViewport",                   new SetViewportFunction() );
        functions.put( "pdfview_dispose",                       new DisposeFunction() );
        functions.put( "pdfview_currentPage",                   new CurrentPageFunction() );
        functions.put( "pdfview_totalPages",                    new TotalPagesFunction() );
        functions.put( "pdfview_setPage",                       new SetPageFunction() );

        return functions;
    }


    /**
     * Undoes the two wrapper registrations made in the constructor.
     */
    @Override
    public void dispose()
    {
        _aaw.removeActivityResultListener( this );
        _aaw.removeActivityStateChangeListner( this );
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  GETTERS AND SETTERS
    //
    ////////////////////////////////////////////////////////////////////////////

    public PDFViewManager manager()
    {
        // Created on first use and reused afterwards, so every pdfview function talks to the same
        // manager instance.
        if (_manager == null)
        {
            _manager = new PDFViewManager( this );
        }
        return _manager;
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  EVENT HANDLERS
    //
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Each listener gets the result inside its own try block, so a listener that throws does
        // not stop the rest from being called; the error is only printed.
        for (ActivityStateListener it : _listeners)
        {
            try
            {
                it.onActivityResult( requestCode, resultCode, data );
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityStateChanged( AndroidActivityWrapper.ActivityState state )
    {
        for (ActivityStateListener it : _listeners)
        {
            try
            {
                // Maps each wrapper state to the matching listener callback; a state outside these
                // six cases calls nothing for that listener.
                switch (state)
                {
                    case STARTED:
                    {
                        it.onStart();
                        break;
                    }
                    case STOPPED:
                    {
                        it.onStop();
                        break;
                    }
                    case PAUSED:
                    {
                        it.onPause();
                        break;
                    }
                    case RESTARTED:
                    {
                        it.onRestart();
                        break;
                    }
                    case DESTROYED:
                    {
                        it.onDestroy();
                        break;
                    }
                    case RESUMED:
                    {
                        it.onResume();
                        break;
                    }
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration config)
    {
        Logger.d( TAG, "onConfigurationChanged()" );
        // Only forwards when a manager already exists, so a configuration change before any
        // pdfview call does not create one.
        if (_manager != null)
        {
            _manager.onConfigurationChanged( config );
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  EVENT DISPATCH
    //
    ////////////////////////////////////////////////////////////////////////////


    @Override
    public void dispatchEvent( String eventName, String eventData )
    {
        // dispatchStatusEventAsync takes a code and a level, so the event name travels as the
        // status event's code and the data string as its level, for example pdfview:shown with
        // {"id":3}.
        this.dispatchStatusEventAsync( eventName, eventData );
    }

}
