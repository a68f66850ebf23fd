/*
 * Hosts a ViewPager-based PDF reader inside an inflated layout with a toolbar, a done button and a
 * page status line. Construction inflates the layout and wires the pager's page-change callbacks
 * and the done button. fromFile then hands the file's path to the pager and refreshes the status.
 * Page selections keep the "current / total" text in step, a done click is forwarded to the
 * registered PDFViewListener, and dispose detaches the callbacks and closes the pager's adapter.
 */
package com.elsarix.pdfview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elsarix.extension.pdfreader.R;
import com.elsarix.pdfview.view.PDFViewPager;
import com.elsarix.pdfview.view.adapter.PDFPagerAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

@TargetApi(21)
public class PDFView
        extends RelativeLayout
        implements ViewPager.OnPageChangeListener, IPDFView
{

    private static final String TAG = PDFView.class.getSimpleName();

    /**
     * Last file given to fromFile; dispose clears it.
     */
    private File _file = null;
    private LinearLayout _toolbar;
    private PDFViewPager _pdfViewPager;
    private Button _done;
    private PDFViewListener _listener = null;
    private TextView _statusText;


    public PDFView( Context context )
    {
        super( context );
        init();
    }

    public PDFView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init();
    }

    public PDFView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        init();
    }


    /**
     * True only on API 21 (Lollipop) and above, the same level as the TargetApi annotation, so
     * callers can check it before creating this view.
     */
    public static boolean isSupported()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }


    @Override
    public void fromFile( File fileName, PDFViewSettings settings ) throws FileNotFoundException, IOException
    {
        Log.d( TAG, String.format( "fromFile( %s )", fileName.getAbsolutePath() ) );
        _file = fileName;
        // The file is stored even when the pager is missing, but it is only loaded when the pager
        // exists. The status refresh right after loading shows the pager's position against the
        // new page count without waiting for a page selection.
        if ( _pdfViewPager != null )
        {
            _pdfViewPager.load( _file.getAbsolutePath() );
            updateStatusText();
        }
    }


    public void setListener( PDFViewListener listener )
    {
        _listener = listener;
    }

    public void dispose()
    {
        if ( _done != null )
        {
            _done.setOnClickListener( null );
        }
        // The cast requires the pager's adapter to be a PDFPagerAdapter. Removing this listener
        // first keeps onPageSelected from reading the adapter after it is closed.
        _pdfViewPager.removeOnPageChangeListener( this );
        ((PDFPagerAdapter) _pdfViewPager.getAdapter()).close();

        _listener = null;
        _file = null;
    }

    public void showDoneButton( boolean show )
    {
        if ( show )
            _done.setVisibility( VISIBLE );
        else
            _done.setVisibility( GONE );
    }

    public void showTitle( boolean show )
    {
        // The title is looked up inside the toolbar on every call rather than kept in a field.
        if ( show )
            _toolbar.findViewById(R.id.title).setVisibility( VISIBLE );
        else
            _toolbar.findViewById(R.id.title).setVisibility( GONE );
    }


    /**
     * The layout must contain toolbar, pdfViewPager, done and status ids, otherwise the lookups or
     * listener registration fail with a null pointer.
     */
    private void init()
    {
        inflate( getContext(), R.layout.pdfview, this );
        _toolbar = findViewById( R.id.toolbar );

        _pdfViewPager = findViewById( R.id.pdfViewPager );
        // Registers this view so that onPageSelected can keep the status text current.
        _pdfViewPager.addOnPageChangeListener( PDFView.this );

        _done = _toolbar.findViewById( R.id.done );
        _done.setOnClickListener( new OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                // The listener is read at click time, so setListener may come before or after
                // construction, and clearing it in dispose silences the button.
                if ( _listener != null )
                    _listener.onDoneButtonClicked();
            }
        } );

        _statusText = findViewById( R.id.status );
    }


    private void updateStatusText()
    {
        if ( _statusText != null )
        {
            // getCurrentItem is zero-based, so one is added: item 0 of a 5-page adapter shows "1 /
            // 5".
            _statusText.setText( String.format( "%d / %d", _pdfViewPager.getCurrentItem() + 1, _pdfViewPager.getAdapter().getCount() ) );
        }
    }


    @Override
    public void onPageScrollStateChanged( int state )
    {
    }

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
    {
    }

    @Override
    public void onPageSelected( int position )
    {
        // Only a settled selection refreshes the status; the scroll callbacks above do nothing.
        updateStatusText();
    }

    public void show(boolean resetPage)
    {

    }

    public void setScrollDirection(int direction)
    {

    }

    public void hide()
    {

    }

    public void resetView()
    {

    }

    public boolean setPage( int page )
    {
        return false;
    }

    public int currentPage()
    {
        return -1;
    }

    public int totalPages()
    {
        return -1;
    }

}
