/*
 * Drives one PDF viewer. It turns a local path or a network URL into a local file, builds the
 * viewer once that file exists, and attaches or detaches a rotating container holding the viewer
 * under the activity's content view. Network files go through a per-URL cache path and a download
 * task; that task's finish hook creates the view and replays any show request made while loading,
 * and under the ALWAYS policy an existing cache file skips the download. The loading flag, the
 * pending-show flags and the file field are shared between the public calls and that hook. Calls
 * are expected in the order create, then load or show, then hide or dispose, and the viewport and
 * orientation are re-applied to the container on each show, viewport change and configuration
 * change.
 */
package com.elsarix.extension.pdfreader.pdfview;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import android.view.Surface;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.pdfreader.events.PDFViewEvent;
import com.elsarix.extension.pdfreader.pdfview.activities.OpenPDFActivity;
import com.elsarix.extension.pdfreader.pdfview.layout.RotateLayout;
import com.elsarix.extension.pdfreader.pdfview.tasks.DownloadTask;
import com.elsarix.extension.pdfreader.utils.Errors;
import com.elsarix.extension.pdfreader.utils.Logger;
import com.elsarix.pdfview.IPDFView;
import com.elsarix.pdfview.PDFView;
import com.elsarix.pdfview.PDFViewAlt;
import com.elsarix.pdfview.PDFViewListener;
import com.elsarix.pdfview.PDFViewSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

public class PDFViewController implements PDFViewListener
{
    
    public static final String TAG              = PDFViewController.class.getSimpleName();
    /**
     * Chooses the viewer class for both isSupported and createView. It is static, so changing it
     * affects every controller, and changing it between those two calls pairs a support check with
     * the other implementation.
     */
    public static       boolean USE_NATIVE      = false;
    
    /**
     * Stays -1 until PDFViewManager assigns one; it is the id carried in every dispatched event
     * and in the intent extra.
     */
    public                      int                  identifier                = -1;
    private                     PDFViewOptions       _options                  = null;
    private                     Rect                 _viewport                 = null;
    private                     RotateLayout         _viewContainer            = null;
    private                     IPDFView             _view                     = null;
    private                     File                 _pdfFile                  = null;
    private                     IExtensionContext    _extContext;
    /**
     * True from the download task's start hook until its finish hook; while set, show only records
     * its request and downloadFile refuses to start another task.
     */
    private                     boolean              _isLoading                = false;
    /**
     * Set by show when the file is not ready yet and cleared by create and hide; the download
     * finish hook calls show again only while it is still set, passing _shouldResetAfterLoad.
     */
    private                     boolean              _shouldShowAfterLoad      = false;
    private                     boolean              _shouldResetAfterLoad     = false;
    /**
     * Kept so that a new download or dispose can cancel the running one.
     */
    private                     DownloadTask         _downloadTask             = null;


    ////////////////////////////////////////////////////////////////////////
    //
    //  STATIC METHODS
    //
    ////////////////////////////////////////////////////////////////////////


    public static boolean isSupported()
    {
        // Support is decided by the same class that createView will build; when it is false, show
        // hands the file to OpenPDFActivity instead of embedding a view.
        if (USE_NATIVE)
            return PDFView.isSupported();

        return PDFViewAlt.isSupported();
    }



    ////////////////////////////////////////////////////////////////////////
    //
    //  CONSTRUCTOR
    //
    ////////////////////////////////////////////////////////////////////////


    public PDFViewController(IExtensionContext extContext)
    {
        _extContext     = extContext;

        // The container is made once here and reused across shows; only dispose clears it.
        _viewContainer = new RotateLayout( _extContext.getActivity() );
    }




    ////////////////////////////////////////////////////////////////////////
    //
    //  PUBLIC API METHODS
    //
    ////////////////////////////////////////////////////////////////////////


    public boolean create( final PDFViewOptions options )
    {
        Logger.d( TAG, "create()" );

        // Resets only the loading flags and swaps the options; any file or view from an earlier
        // load stays, and the method returns true in every case.
        _isLoading = false;
        _shouldShowAfterLoad = false;

        _options = options;

        return true;
    }


    /**
     * Returns true only when it started a download, meaning the file will arrive later. It returns
     * false otherwise: when the file was ready at once (a local path or an ALWAYS-cached copy,
     * with the view built right away), and when a file was already set, in which case nothing is
     * done.
     */
    public boolean load()
    {
        Logger.d(TAG, "load()");
        boolean success = false;

        try
        {
            if ( _pdfFile == null )
            {
                // Do we need to download the file first ?
                if (URLUtil.isNetworkUrl(_options.filepath))
                {
                    //
                    //  Download file to the internal directory
                    //
                    if (_options.cachePolicy.equals(CachePolicy.ALWAYS))
                    {
                        if ((new File(getCacheFile(_options.filepath))).exists())
                        {
                            _pdfFile = new File(getCacheFile(_options.filepath));
                            createView();
                        } else
                        {
                            success = downloadFile();
                        }
                    } else
                    {
                        success = downloadFile();
                    }
                } else
                {
                    // A local path is used as given; createView skips a file that does not exist,
                    // so a wrong path leaves no view and show later shows nothing.
                    _pdfFile = new File(_options.filepath);
                    createView();
                }
            }
        } catch (Exception e)
        {   Errors.handleException(e);   }

        return success;
    }


    public boolean show( boolean resetView )
    {
        Logger.d( TAG, "show()" );
        boolean success = false;

        // Deferral: if a download is running or load just started one, the request is stored and
        // false is returned. The download's finish hook calls show again, and by then _pdfFile is
        // set, so load returns false and the code below runs.
        if ( _isLoading || load() )
        {
            _shouldShowAfterLoad = true;
            _shouldResetAfterLoad = resetView;
            return false;
        }

        // A file that is not there (a local path that was wrong) is not shown.
        if (_pdfFile != null && _pdfFile.exists())
        {
            if (isSupported())
            {
                // load skips createView when the file was not there yet, so building the view is
                // tried again now that the file exists.
                if ( _view == null )
                    createView();

                try
                {
                    // The container goes into the activity's content frame, so it sits over the
                    // existing content; hide later removes it from whatever parent it has.
                    ViewGroup rootView = _extContext.getActivity().findViewById( android.R.id.content );
                    rootView.addView( _viewContainer );

                    // Layout is applied after attaching, so the container gets FrameLayout params
                    // sized and rotated for the current viewport.
                    updateViewportAndOrientation();
                    success = true;

                    _view.show( resetView );

                    _extContext.dispatchEvent( PDFViewEvent.SHOWN, PDFViewEvent.formatForEvent( identifier ) );
                } catch (Exception e)
                {   e.printStackTrace();    }

            } else
            {
                // We must pass this on to the Activity
                Intent i = new Intent(_extContext.getActivity(), OpenPDFActivity.class);
                // Without an embeddable viewer, the absolute path and the id are passed to
                // OpenPDFActivity. The activity is started only if the package manager resolves an
                // activity for the intent; otherwise success stays false.
                i.putExtra("filepath", _pdfFile.getAbsolutePath() );
                i.putExtra("identifier", identifier );
                if ( _extContext.getActivity().getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER).size() > 0 )
                {
                    _extContext.getActivity().startActivity(i);
                    success = true;
                }
            }
        }

        return success;
    }

    
    public boolean hide() 
    {
        Logger.d( TAG, "hide()" );
        boolean success = false;
        // Clearing the pending flag first means a hide during a download cancels the deferred
        // show, while the download itself goes on.
        _shouldShowAfterLoad = false;

        if ( isSupported() )
        {
            // A container without a parent is not shown, so hide then returns false and sends no
            // HIDDEN event.
            if (_viewContainer != null && _viewContainer.getParent() != null)
            {
                try
                {
                    ViewGroup rootView = (ViewGroup) _viewContainer.getParent();
                    rootView.removeView( _viewContainer );

                    _view.hide();
                    success = true;

                    _extContext.dispatchEvent( PDFViewEvent.HIDDEN, PDFViewEvent.formatForEvent( identifier ) );
                } catch (Exception e)
                {   e.printStackTrace();    }
            }
        }
        
        return success;
    }

    
    public boolean setViewport( Rect viewport ) 
    {
        Logger.d( TAG, "setViewport( %s )", viewport.toString() );
        boolean success = true;
        
        // The viewport is stored even when it cannot be applied yet, so a later show or
        // configuration change uses it.
        _viewport    = viewport;

        if ( isSupported() && _viewContainer != null )
            updateViewportAndOrientation();
        else
            success = false;

        return success;
    }
    
    
    public boolean dispose()
    {
        Logger.d( TAG, "dispose()" );
        boolean success = false;

        if ( isSupported() )
        {
            if (_downloadTask != null)
            {
                _downloadTask.cancel( true );
                _downloadTask = null;
            }

            // Returns true only when a view existed; with no view, a running download is still
            // cancelled but the call reports false.
            if (_view != null)
            {
                hide();
                _view.dispose();

                // The container is dropped together with the view; the manager removes the
                // controller from its list before calling this, so the controller is not reused.
                _viewContainer = null;
                _view = null;

                success = true;
            }
        }


        return success;
    }
    
    
    public int currentPage()
    {
        // -1 signals that no view exists yet, for both page queries.
        if (isSupported() && _view != null)
            return _view.currentPage();
        return -1;
    }
    
    
    public int totalPages()
    {
        if (isSupported() && _view != null)
            return _view.totalPages();
        return -1;
    }
    
    
    public boolean setPage( int page ) 
    {
        if (isSupported() && _view != null)
            return _view.setPage( page );
        return false;
    }




    ////////////////////////////////////////////////////////////////////////
    //
    //  ACTIVITY STATE HANDLERS
    //
    ////////////////////////////////////////////////////////////////////////

    
    public void onConfigurationChanged( Configuration newConfig )
    {
        // The container layout is redone first, then the view resets itself to the new size.
        Logger.d( TAG, "onConfigurationChanged(): orientation=%d", newConfig.orientation );
        updateViewportAndOrientation();
        if (_view != null)
            _view.resetView();
    }
    

    
    ////////////////////////////////////////////////////////////////////////
    //
    //  PDF VIEW LISTENER
    //
    ////////////////////////////////////////////////////////////////////////

    
    @Override
    public void onDoneButtonClicked()
    {
        Logger.d( TAG, "onDoneButtonClicked()" );
        // The viewer's Done button only detaches the view; the file and view stay, so a later show
        // reuses them.
        hide();
    }



    ////////////////////////////////////////////////////////////////////////
    //
    //  INTERNAL
    //
    ////////////////////////////////////////////////////////////////////////

    
    private void updateViewportAndOrientation()
    {
        Logger.d( TAG, "updateViewportAndOrientation() view:%b container:%b", (_view != null), (_viewContainer != null) );
        // Both guards make this a no-op before the view exists; createView calls it again once the
        // view is built.
        if (_view == null)
            return;
        if (_viewContainer == null)
            return;

        try
        {
            // With no viewport the container fills its parent; any angle or translation from an
            // earlier viewport is left as it was.
            if (_viewport == null)
            {
                Logger.d( TAG, "updateViewportAndOrientation(): viewport is null" );
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

                _viewContainer.setLayoutParams( layoutParams );
            } else
            {
                // Worked example: LANDSCAPE_LEFT gives -90 and a display at ROTATION_90 subtracts
                // 90, so the rotation is -180, normalised to 180, and the container angle is -180.
                float rotation = getViewRotation();
                Logger.d( TAG, "updateViewportAndOrientation(): rotation=%f", rotation );

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
                layoutParams.width  = _viewport.width();
                layoutParams.height = _viewport.height();
                _viewContainer.setLayoutParams( layoutParams );
                // The angle is negated, so the container turns opposite to the computed rotation;
                // width and height stay those of the viewport and are not swapped.
                _viewContainer.setAngle( -(int)rotation );

                // Translation, not margins, puts the container at the viewport's left and top
                // within the content frame.
                _viewContainer.setTranslationX( _viewport.left );
                _viewContainer.setTranslationY( _viewport.top );
            }
        } catch (Exception e)
        {   e.printStackTrace();    }
    }


    /**
     * Returns the current rotation of the view
     * @return rotation in degrees, in the range [0, 360)
     */
    private float getViewRotation()
    {
        // 0 | Portrait      / normal                   ( 0 deg )
        // 1 | Landscape (right) / rotated left         (-90 deg)
        // 2 | Portrait / upside-down                   (180 deg )
        // 3 | Landscape (left) / rotated right         ( 90 deg)

        if (_view == null)
            return 0.0f;
        // No rotation is applied when there is nothing to rotate or when the options leave
        // orientation UNKNOWN.
        if (_viewContainer == null)
            return 0.0f;
        if ( _options.orientation == Orientation.UNKNOWN )
            return 0.0f;

        try
        {
            // The requested orientation, configuration orientation and default rotation read here
            // are only logged; only the display rotation affects the result.
            int requestedOrientation = _extContext.getActivity().getRequestedOrientation();
            int configOrientation    = _extContext.getActivity().getResources().getConfiguration().orientation;
            int screenRotation       = _extContext.getActivity().getWindowManager().getDefaultDisplay().getRotation();
            int defaultRotation      = 0;

            Logger.d( TAG, "getViewRotation(): requestedOrientation = %d", requestedOrientation );

            Logger.d( TAG, "getViewRotation(): configOrientation    = %d", configOrientation );
            Logger.d( TAG, "getViewRotation(): screenRotation       = %d", screenRotation );
            Logger.d( TAG, "getViewRotation(): defaultRotation      = %d", defaultRotation );

            // An orientation value that matches none of the cases starts from 0 degrees.
            float degrees = 0.0f;
            // Manually override the orientation
            switch (_options.orientation)
            {
                case Orientation.PORTRAIT:
                {
                    degrees = 0.0f;
                }
                break;

                case Orientation.UPSIDE_DOWN:
                {
                    degrees = 180.0f;
                }
                break;

                case Orientation.LANDSCAPE_RIGHT:
                {
                    degrees = 90.0f;
                }
                break;

                case Orientation.LANDSCAPE_LEFT:
                {
                    degrees = -90.0f;
                }
                break;
            }

            // The display's current rotation is then taken off the requested one: ROTATION_90
            // subtracts 90, ROTATION_180 subtracts 180, and ROTATION_270 adds 90.
            switch (screenRotation)
            {
                case Surface.ROTATION_90:
                {
                    degrees -= 90.0f;
                }
                break;

                case Surface.ROTATION_180:
                {
                    degrees -= 180.0f;
                }
                break;

                case Surface.ROTATION_270:
                {
                    degrees += 90.0f;
                }
                break;

                case Surface.ROTATION_0:
                default:
                {
                }
                break;
            }

            // Sums range from -270 to 270, so this loop runs at most once and maps the value into
            // [0, 360). For example, PORTRAIT at ROTATION_90 gives -90, which is returned as 270.
            while (degrees < 0.0f)
                degrees += 360.0f;

            return degrees;
        } catch (Exception e)
        {   e.printStackTrace();    }

        // Any exception while reading the display state falls back to no rotation.
        return 0.0f;
    }
    
    
    /**
     * Needs a non-null _viewport; it builds the same size-only params as the viewport branch
     * above, without angle or translation.
     */
    private FrameLayout.LayoutParams getLayoutParamsForViewportAndOrientation()
    {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        layoutParams.width  = _viewport.width();
        layoutParams.height = _viewport.height();
        
        return layoutParams;
    }

    
    private void createView()
    {
        Logger.d( TAG, "createView()" );

        try
        {
            // The view is built once: the guard skips when options are missing, when the file is
            // absent or when a view already exists, so repeated load or show calls do not stack
            // views.
            if ( _options != null && _pdfFile.exists() && _view == null )
            {
                Logger.d( TAG, "createView(): creating new view" );

                // LOAD_COMPLETE is sent before the viewer is built, whether the file was just
                // downloaded, found in the cache or given locally.
                _extContext.dispatchEvent( PDFViewEvent.LOAD_COMPLETE, PDFViewEvent.formatForEvent( identifier ) );

                // Only these four options reach the viewer's settings.
                PDFViewSettings settings  = new PDFViewSettings();
                settings.showDoneButton   = _options.showDoneButton;
                settings.showTitle        = _options.showTitle;
                settings.scrollDirection  = _options.scrollDirection;
                settings.fitMode          = _options.fitMode;

                // The viewer is built on a light dialog theme wrapped around the activity, not on
                // the activity's own theme.
                ContextThemeWrapper context = new ContextThemeWrapper(
                        _extContext.getActivity(),
                        android.R.style.Theme_DeviceDefault_Light_Dialog);

                if ( USE_NATIVE )
                {
                    _view = new PDFView(context, null);
                    _view.fromFile( _pdfFile, settings );
                    _view.setListener( this );
                }
                else
                {
                    _view = new PDFViewAlt( context, null );
                    _view.fromFile( _pdfFile, settings );
                    _view.setListener( this );
                }

                _view.setLayoutParams( new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
                // The cast requires the chosen viewer class to be a RelativeLayout. The view is
                // added to the container here, while the container itself is attached only by
                // show.
                _viewContainer.addView( (RelativeLayout)_view );

                updateViewportAndOrientation();
            }
        } catch (Exception e)
        {   Errors.handleException(e);   }

    }
    
    
    private boolean downloadFile()
    {
        Logger.d( TAG, "downloadFile()" );

        // Only one download runs at a time: while _isLoading is set, no task is started and load
        // reports false.
        if (_isLoading)
            return false;

        final String url = _options.filepath;
        // The options keep the URL, so a load after a failed or cancelled download downloads again.
        final String localFile = getCacheFile(_options.filepath);

        // Any earlier task still referenced is cancelled before the new one replaces it.
        if (_downloadTask != null)
        {
            _downloadTask.cancel( true );
            _downloadTask = null;
        }

        _downloadTask = new DownloadTask()
        {
            @Override
            protected void onPreExecute()
            {
                // _pdfFile is cleared so that load and show treat the document as not ready until
                // the finish hook sets it.
                _isLoading = true;
                _pdfFile = null;

                _extContext.dispatchEvent( PDFViewEvent.LOADING, PDFViewEvent.formatForEvent( identifier ) );
            }

            @Override
            protected void onPostExecute(String error)
            {
                _isLoading = false;

                // A null error means the file now sits at localFile.
                if (error == null)
                {
                    try
                    {
                        _pdfFile = new File(localFile);
                        createView();
                        
                        // Replays a show call that was deferred while loading; hide clears the
                        // flag, so a hide in the meantime keeps the view hidden.
                        if ( _shouldShowAfterLoad )
                            show( _shouldResetAfterLoad );
                        
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        // Code -1 marks a failure to build the view after a download that
                        // succeeded.
                        _extContext.dispatchEvent( PDFViewEvent.LOAD_ERROR, PDFViewEvent.formatForErrorEvent( identifier, -1, "Could not process result" ) );
                    }
                } else if (!error.equals(DownloadTask.CANCELLED))
                {
                    //
                    //  Dispatch the error event
                    //
                    try
                    {
                        // A failure reason is either JSON with errorCode and error fields, or
                        // plain text, which is sent with code 0; CANCELLED sends nothing.
                        JSONObject json = new JSONObject(error);
                        _extContext.dispatchEvent( PDFViewEvent.LOAD_ERROR, PDFViewEvent.formatForErrorEvent( identifier, json.getInt("errorCode"), json.getString("error") ) );
                    } catch (Exception e)
                    {
                        _extContext.dispatchEvent( PDFViewEvent.LOAD_ERROR, PDFViewEvent.formatForErrorEvent( identifier, 0, error ) );
                    }
                }
            }
        };

        // The task receives the URL, the cache path and the cache policy, in that order.
        _downloadTask.execute(new String[]{url, localFile, _options.cachePolicy});

        return true;
    }
    
    
    private String getCacheFile(String url)
    {
        // Each URL has a folder of its own, named from the whole URL, so two URLs with the same
        // guessed file name do not share a cache file.
        File directory = new File(new File(_extContext.getActivity().getFilesDir(), ".elsarix_files"),
                UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
        // The directory is created even when load only checks whether the cached file exists.
        directory.mkdirs();

        // The same URL always maps to the same path, since the name-based UUID is derived from the
        // URL's UTF-8 bytes alone.
        File file = new File(directory, URLUtil.guessFileName(url, null, null));
        Logger.d( TAG, "getCacheFile(): %s", file.getAbsolutePath() );

        return file.getAbsolutePath();
    }
    
}
