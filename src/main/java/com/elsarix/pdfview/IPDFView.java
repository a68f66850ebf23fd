/*
 * Declares the contract for the PDF viewer views: loading a file with settings, showing and
 * hiding, page navigation and counts, toolbar element visibility, a done-button listener and
 * cleanup.
 */
package com.elsarix.pdfview;

import android.view.ViewGroup;
import android.view.ViewParent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public interface IPDFView extends ViewParent
{

    public void show( boolean resetPage );

    public void hide();

    public void fromFile( File file, PDFViewSettings settings ) throws FileNotFoundException, IOException;

    public void setListener( PDFViewListener listener );

    public void dispose();

    public boolean setPage( int page );

    public void showDoneButton( boolean show );

    public void showTitle( boolean show );

    public int currentPage();

    public int totalPages();

    public void resetView();

    public void setLayoutParams( ViewGroup.LayoutParams layoutParams );

}
