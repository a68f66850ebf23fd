package com.elsarix.extension.pdfreader.pdfview;

/**
 * Plain options record that the caller fills before createView; the controller reads it directly.
 */
public class PDFViewOptions
{

    public static final int SCROLL_HORIZONTAL     = 0;
    public static final int SCROLL_VERTICAL       = 1;
    
    public static final int FIT_BEST     = 0;
    public static final int FIT_WIDTH    = 1;
    public static final int FIT_HEIGHT   = 2;
    
    /**
     * Either a local path or a network URL; URLs are downloaded into the cache, and this field
     * keeps the URL.
     */
    public String  filepath             = "";
    public String  password             = "";

    public boolean showEmail            = false;
    public boolean showBookmarks        = false;
    public boolean showThumbnails       = false;
    public boolean showExport           = false;
    public boolean showPrint            = false;
    
    public boolean showDoneButton       = true;
    public boolean showTitle            = true;
    public boolean showSearch           = false;
    
    public String  emailSubject         = "";
    public String  emailContent         = "";
    
    public int     orientation          = Orientation.UNKNOWN;
    public int     fitMode              = FIT_BEST;
    public int     scrollDirection      = SCROLL_HORIZONTAL;
    public boolean shouldOverrideLinks  = false;

    /**
     * Default ALWAYS means a cached copy found on disk is used without downloading.
     */
    public  String cachePolicy          = CachePolicy.ALWAYS;

}
