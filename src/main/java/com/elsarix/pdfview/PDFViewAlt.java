/*
 * Shows a PDF through the library PDFView from com.github.barteksc.pdfviewer, with an overlay
 * toolbar holding a title and a done button, plus a page status line. fromFile turns
 * PDFViewSettings into the library's load options and restores the last viewed page, and show
 * reloads the stored file the same way. Clicks on the document toggle the toolbar, and page
 * changes after the first one hide it. Each toolbar request is delayed through a shared Handler,
 * so a newer request cancels the pending one. Page numbers exposed to callers are one-based, while
 * the library's are zero-based.
 */
package com.elsarix.pdfview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsarix.extension.pdfreader.R;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PDFViewAlt
        extends RelativeLayout
        implements OnPageChangeListener, OnErrorListener, OnTapListener, IPDFView, View.OnClickListener
{

    private static final String TAG = PDFViewAlt.class.getSimpleName();

    /**
     * Milliseconds between a toolbar show or hide request and the actual change; a newer request
     * inside this window replaces the pending one.
     */
    private static final int INTERACTION_DELAY = 200;

    private File _file;
    private com.github.barteksc.pdfviewer.PDFView _pdfView;
    private RelativeLayout _toolbar;
    private Button _done;
    private TextView _title;
    private PDFViewListener _listener = null;
    private TextView _statusText;
    private PDFViewSettings _settings;
    /**
     * False until the first onPageChanged after a load, so the initial page report does not hide
     * the toolbar that fromFile just showed.
     */
    private boolean _hasShownFirstPage = false;
    /**
     * Zero-based page passed as defaultPage on the next load, so show(false) reopens where the
     * reader left off.
     */
    private int _lastPage = 0;

    /**
     * False when settings enable neither the title nor the done button; _showToolbar then refuses
     * to show the toolbar.
     */
    private boolean _toolbarActive = true;
    /**
     * Requested toolbar state used for toggling. It changes only when a delayed runnable runs, not
     * when the request is made.
     */
    private boolean _toolbarHidden = false;
    private long _toolbarChangeTime = 0;
    /**
     * Created during view construction, so it is bound to that thread's looper and the delayed
     * toolbar runnables run there.
     */
    private Handler handler = new Handler();


    public PDFViewAlt(Context context)
    {
        super( context );
        init();
    }

    public PDFViewAlt(Context context, AttributeSet attrs)
    {
        super( context, attrs );
        init();
    }

    public PDFViewAlt(Context context, AttributeSet attrs, int defStyle)
    {
        super( context, attrs, defStyle );
        init();
    }


    public static boolean isSupported()
    {
        // True on API 11 (Honeycomb) and above.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public void fromFile(File fileName, PDFViewSettings settings) throws FileNotFoundException, IOException
    {
        Log.d( TAG, String.format( "fromFile( %s (%s) )", fileName.getName(), fileName.getAbsolutePath() ) );
        _file = fileName;
        // Settings are kept even without a library view so that show can reload with them. Past
        // this check a null settings object would throw.
        _settings = settings;
        if ( _pdfView != null )
        {
            _hasShownFirstPage = false;

            _toolbarActive = settings.showDoneButton || settings.showTitle;
            FitPolicy fitPolicy = FitPolicy.BOTH;
            // Each line overrides only when its mode matches, so FIT_HEIGHT (2) ends as HEIGHT,
            // and an unknown value such as 3 stays BOTH.
            fitPolicy = settings.fitMode == PDFViewSettings.FIT_BEST ? FitPolicy.BOTH : fitPolicy;
            fitPolicy = settings.fitMode == PDFViewSettings.FIT_HEIGHT ? FitPolicy.HEIGHT : fitPolicy;
            fitPolicy = settings.fitMode == PDFViewSettings.FIT_WIDTH ? FitPolicy.WIDTH : fitPolicy;

            // Any scrollDirection other than 1 swipes horizontally, so the default 0 pages
            // sideways and 1 scrolls vertically.
            _pdfView
                    .fromFile( _file )
                    .defaultPage( _lastPage )
                    .enableSwipe( true )
                    .enableDoubletap( true )
                    .swipeHorizontal( settings.scrollDirection != 1 )
                    .pageFitPolicy( fitPolicy )
                    .pageFling( true )
                    .pageSnap( true )
                    .autoSpacing( true )
                    .onPageChange( this )
                    .onError( this )
                    .onTap( this )
                    .load()
            ;
            _title.setText( _file.getName() );
            showDoneButton( settings.showDoneButton );
            showTitle( settings.showTitle );
            // Placeholder until onPageChanged reports the real count; the zero-based page 0
            // displays as "1 / 0".
            updateStatusText( 0, 0 );

            // Applied at once rather than through the delayed handlers, so the toolbar state
            // matches the new settings as soon as loading starts.
            if (_toolbarActive)
                _showToolbar();
            else
                _hideToolbar();
        }
    }


    public void setListener(PDFViewListener listener)
    {
        _listener = listener;
    }

    public void dispose()
    {
        if ( _done != null )
        {
            _done.setOnClickListener( null );
        }
        _listener = null;
    }

    public void showDoneButton(boolean show)
    {
        if (_done != null)
        {
            if (show)
                _done.setVisibility( VISIBLE );
            else
                _done.setVisibility( GONE );
        }
    }

    public void showTitle(boolean show)
    {
        if (_title != null)
        {
            if (show)
                _title.setVisibility( VISIBLE );
            else
                _title.setVisibility( GONE );
        }
    }


    public void show(boolean resetPage)
    {
        if (_pdfView != null)
        {
            try
            {
                // Zeroing _lastPage makes the reload start at the first page. Any exception from
                // fromFile is swallowed; before any fromFile the stored file is null, so the call
                // throws and nothing changes.
                if (resetPage)
                    _lastPage = 0;
                fromFile( _file, _settings );
            }
            catch (Exception ignored) {}
        }
    }

    public void hide()
    {
        if (_pdfView != null)
        {

        }
    }

    public void resetView()
    {
        if (_pdfView != null)
        {
            _pdfView.resetZoom();
        }
    }


    private void init()
    {
        inflate( getContext(), R.layout.pdfviewalt, this );

        _pdfView = findViewById( R.id.pdfView );
        // fully transparent white
        _pdfView.setBackgroundColor( 0x00FFFFFF );
        _toolbar = findViewById( R.id.toolbar );
        // semi-transparent white
        _toolbar.setBackgroundColor( 0xCCFFFFFF );
        _done = _toolbar.findViewById( R.id.done );
        _done.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_listener != null)
                    _listener.onDoneButtonClicked();
            }
        } );
        _title = _toolbar.findViewById( R.id.title );
        _statusText = findViewById( R.id.status );

        // Clicks on the document reach onClick below, which toggles the toolbar.
        _pdfView.setOnClickListener( this );
    }


    private void updateStatusText(int page, int totalPages)
    {
        if (_statusText != null)
        {
            // page is zero-based: page 4 of 10 shows "5 / 10".
            _statusText.setText( String.format( "%d / %d", page + 1, totalPages ) );
        }
    }


    private void toggleToolbar()
    {
        // Because _toolbarHidden changes only when the delayed runnable runs, a second click
        // within the delay repeats the same request and restarts the timer instead of reversing
        // it.
        if (_toolbarHidden)
        {
            showToolbar();
        }
        else
        {
            hideToolbar();
        }
    }

    private Runnable delayedHideToolbar = new Runnable()
    {
        @Override
        public void run()
        {
            _hideToolbar();
        }
    };

    private Runnable delayedShowToolbar = new Runnable()
    {
        @Override
        public void run()
        {
            _showToolbar();
        }
    };

    private void showToolbar()
    {
        Log.d(TAG, "showToolbar()");
        // Clearing every pending callback on this handler means only the latest show or hide
        // request survives.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(delayedShowToolbar, INTERACTION_DELAY);
    }

    private void hideToolbar()
    {
        Log.d(TAG, "hideToolbar()");
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(delayedHideToolbar, INTERACTION_DELAY);
    }

    private void _showToolbar()
    {
        Log.d(TAG, "_showToolbar()");
        // When the toolbar is inactive nothing happens, and _toolbarHidden is left as it was.
        // _hideToolbar has no such check, so hiding always takes effect.
        if (_toolbarActive)
        {
            _toolbarHidden = false;
            if (_toolbar.getVisibility() == View.GONE)
            {
                _toolbarChangeTime = System.currentTimeMillis();
                _toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void _hideToolbar()
    {
        Log.d(TAG, "_hideToolbar()");
        _toolbarHidden = true;
        if (_toolbar.getVisibility() == View.VISIBLE)
        {
            _toolbarChangeTime = System.currentTimeMillis();
            _toolbar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPageChanged(int page, int pageCount)
    {
        Log.d( TAG, String.format( "onPageChanged( %d, %d )", page, pageCount ) );

        // Remembered so a later reload through show or fromFile opens at this page.
        _lastPage = page;
        updateStatusText( page, pageCount );

        // Every page change after the first reported one in a load hides the toolbar after the
        // delay.
        if ( _hasShownFirstPage )
        {
            hideToolbar();
        }
        else
        {
            _hasShownFirstPage = true;
        }
    }

    @Override
    public void onError( Throwable t )
    {
        Log.e( TAG, "onError()", t );
    }


    @Override
    public void onClick(View v)
    {
        Log.d( TAG, "onClick()" );
        toggleToolbar();
    }

    @Override
    public boolean onTap( MotionEvent e )
    {
        return false;
    }

    public boolean setPage( int page )
    {
        // Takes a one-based page in the range 1 to totalPages and converts it to the library's
        // zero-based index. Page 3 of 10 jumps to index 2, while 0 or 11 returns false without
        // moving.
        if ( page <= totalPages() && page > 0)
        {
            _pdfView.jumpTo(page - 1);
            return true;
        }
        else
        {
            return false;
        }
    }

    public int currentPage()
    {
        // Adds one so callers see the same one-based numbering that setPage accepts.
        return _pdfView.getCurrentPage() + 1;
    }

    public int totalPages()
    {
        return _pdfView.getPageCount();
    }
}
