/*
 * Callback that the viewers invoke when their done button is clicked.
 */
package com.elsarix.pdfview;

public interface PDFViewListener
{

    void onDoneButtonClicked();

}
