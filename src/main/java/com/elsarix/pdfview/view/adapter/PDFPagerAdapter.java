/*
 * The file is opened read-only once in the constructor, and the descriptor and renderer are kept
 * for the adapter's life; the page count comes from the renderer. instantiateItem renders a page
 * each time the pager asks, into a new bitmap that keeps the page's aspect ratio, adds a white
 * ImageView holding it to the container and returns that view as the key. destroyItem only removes
 * the view.
 */
package com.elsarix.pdfview.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.IOException;

/**
 * Pages of a PDF rendered by the platform's PdfRenderer, one image a position, each drawn at the
 * width of the pager (of the screen before the pager is laid out). close() releases the document.
 */
public class PDFPagerAdapter extends PagerAdapter
{

    private final Context _context;
    private final ParcelFileDescriptor _descriptor;
    private final PdfRenderer _renderer;


    public PDFPagerAdapter( Context context, String path ) throws IOException
    {
        _context    = context;
        _descriptor = ParcelFileDescriptor.open( new File( path ), ParcelFileDescriptor.MODE_READ_ONLY );
        _renderer   = new PdfRenderer( _descriptor );
    }


    @Override
    public int getCount()
    {
        return _renderer.getPageCount();
    }


    @Override
    public Object instantiateItem( ViewGroup container, int position )
    {
        ImageView view = new ImageView( _context );
        view.setBackgroundColor( Color.WHITE );

        // PdfRenderer allows one open page at a time; try-with-resources closes it before the next
        // page is opened.
        try (PdfRenderer.Page page = _renderer.openPage( position ))
        {
            int width   = container.getWidth() > 0 ? container.getWidth() : _context.getResources().getDisplayMetrics().widthPixels;
            // Keeps the page's aspect ratio in integer arithmetic: width 1080 and a 612 x 792 page
            // give 1080 * 792 / 612 = 1397. The floor of 1 keeps createBitmap from getting zero.
            int height  = Math.max( width * page.getHeight() / page.getWidth(), 1 );
            Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
            // Filled white first, so areas the page does not paint are white instead of
            // transparent.
            bitmap.eraseColor( Color.WHITE );
            page.render( bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY );
            view.setImageBitmap( bitmap );
        }

        container.addView( view );
        return view;
    }


    @Override
    public void destroyItem( ViewGroup container, int position, Object object )
    {
        container.removeView( (View) object );
    }


    @Override
    public boolean isViewFromObject( View view, Object object )
    {
        // instantiateItem returns the view itself as the key, so identity is the whole test.
        return view == object;
    }


    public void close()
    {
        try
        {
            // The renderer is closed before the descriptor it reads from; an IOException from
            // either is ignored.
            _renderer.close();
            _descriptor.close();
        }
        catch (IOException ignored) {}
    }

}
