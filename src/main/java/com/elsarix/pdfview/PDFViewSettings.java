/*
 * Options read when a file is loaded: toolbar element visibility, scroll direction and fit mode,
 * with FIT_BEST as the default.
 */
package com.elsarix.pdfview;

public class PDFViewSettings
{

    public boolean  showDoneButton = true;
    public boolean  showTitle = true;
    public int      scrollDirection = 0;

    public int fitMode = FIT_BEST;

    public static final int FIT_BEST = 0;
    public static final int FIT_WIDTH = 1;
    public static final int FIT_HEIGHT = 2;

}
