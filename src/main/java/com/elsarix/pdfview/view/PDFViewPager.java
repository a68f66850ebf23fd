/*
 * A ViewPager whose load opens the PDF at a local path and installs a new adapter for it,
 * replacing any previous one; an unreadable file throws IOException before the adapter changes.
 */
package com.elsarix.pdfview.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.elsarix.pdfview.view.adapter.PDFPagerAdapter;

import java.io.IOException;

/**
 * Pages through a PDF, one page image a position.
 */
public class PDFViewPager extends ViewPager
{

    public PDFViewPager( Context context )
    {
        super( context );
    }

    public PDFViewPager( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }


    public void load( String path ) throws IOException
    {
        setAdapter( new PDFPagerAdapter( getContext(), path ) );
    }

}
