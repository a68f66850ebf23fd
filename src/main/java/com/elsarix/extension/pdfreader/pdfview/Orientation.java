package com.elsarix.extension.pdfreader.pdfview;

/**
 * Integer codes for PDFViewOptions.orientation; getViewRotation turns each into a base angle, and
 * UNKNOWN skips rotation entirely.
 */
public class Orientation
{
    /**
     * Keep the viewing in the default orientation
     */
    public static final int UNKNOWN         = 0;
    
    
    /**
     * Rotate view to portrait orientation
     */
    public static final int PORTRAIT        = 1;
    
    
    /**
     * Rotate the view upside down
     */
    public static final int UPSIDE_DOWN     = 2;
    
    
    /**
     * Rotate view to landscape left orientation (home button / status bar on right (camera button on left))
     */
    public static final int LANDSCAPE_LEFT  = 3;
    
    
    /**
     * Rotate view to landscape right orientation (home button / status bar on left (camera button on right))
     */
    public static final int LANDSCAPE_RIGHT = 4;
    

}
