/*
 * Keeps the list of live PDF controllers and routes each call to one of them by integer id.
 * createView hands out the lowest free id and registers the controller. load, show, hide,
 * setViewport and dispose look the id up and forward the call, returning false when no controller
 * has that id. Configuration changes reach every registered controller.
 */
package com.elsarix.extension.pdfreader.pdfview;

import android.content.res.Configuration;
import android.graphics.Rect;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;

import java.util.ArrayList;

public class PDFViewManager extends ActivityStateListener
{
    
    public static final String TAG                  = PDFViewManager.class.getSimpleName();

    
    private IExtensionContext _extContext;
    
    /**
     * Kept in order of creation; lookups scan it linearly.
     */
    private ArrayList<PDFViewController> _views;

    
    public PDFViewManager( IExtensionContext extContext )
    {
        _extContext = extContext;
    
        _views = new ArrayList<>();
    }
    
    
    
    /**
     * Returns true if the PDFView is supported on the current device.
     * 
     * @return      true if PDFView is supported
     */
    public boolean isPDFViewSupported()
    {
        return PDFViewController.isSupported();
    }
    
    
    public int createView( final PDFViewOptions options ) 
    {
        PDFViewController controller = new PDFViewController( _extContext );
        // The id is assigned before create, so it is already set for any event the controller
        // dispatches.
        controller.identifier = getNewIdentifier();
        controller.create( options );
        _views.add( controller );
        return controller.identifier;
    }
    
    
    public boolean load( int viewId )
    {
        PDFViewController controller = getViewByIdentifier( viewId );
        if ( controller != null )
            return controller.load();
        return false;
    }


    
    public boolean show( int viewId, boolean resetView ) 
    {
        PDFViewController controller = getViewByIdentifier( viewId );
        if ( controller != null )
            return controller.show( resetView );
        return false;
    }

    
    public boolean hide( int viewId ) 
    {
        PDFViewController controller = getViewByIdentifier( viewId );
        if ( controller != null )
            return controller.hide();
        
        return false;
    }

    
    public boolean setViewport( int viewId, Rect viewport ) 
    {
        PDFViewController controller = getViewByIdentifier( viewId );
        if ( controller != null )
            return controller.setViewport( viewport );
        
        return false;
    }

    
    public boolean dispose( int viewId )
    {
        PDFViewController controller = getViewByIdentifier( viewId );
        if ( controller != null )
        {
            // The controller is removed before dispose runs, so its id is freed even when dispose
            // returns false.
            _views.remove( controller );
            return controller.dispose();
        }
        
        return false;
    }


    public PDFViewController getViewByIdentifier( int viewId )
    {
        // Returns the first controller with this id, or null; ids handed out by getNewIdentifier
        // are unique among registered controllers.
        for ( PDFViewController v : _views )
            if ( v.identifier == viewId )
                return v;
        
        return null;
    }
    
    
    /**
     * Propagates configuration changes to all views
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        // Each controller re-applies its viewport and orientation and resets its view.
        for ( PDFViewController v : _views )
            v.onConfigurationChanged( newConfig );
    }
    
    
    
    ////////////////////////////////////////////////////////////////////////
    //
    //  INTERNAL
    //
    ////////////////////////////////////////////////////////////////////////


    private int getNewIdentifier()
    {
        // Finds the lowest non-negative id not in use, so ids of disposed views are reused. With
        // ids 0, 1 and 3 registered, 0 and 1 are found taken and 2 is returned.
        boolean used = true;
        int id = 0;
        do
        {
            used = false;
            for (PDFViewController v : _views)
            {
                if (v.identifier == id)
                    used = true;
            }
            if (used)
                id++;
        } while (used);

        return id;
    }
    
    
}
