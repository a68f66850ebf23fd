/*
 * Event codes for scanner status events, plus helpers that turn a ZBar symbol into the XML string
 * sent with a found code.
 */
package com.elsarix.extension.scanner.events;

import android.text.TextUtils;

import java.util.Locale;

import net.sourceforge.zbar.Symbol;

public class ScannerEvent 
{
	public static final String SCAN_START			=	"scanner:start";
	public static final String CANCELLED			=	"scanner:cancelled";
	public static final String CODE_FOUND			=	"scanner:code:found";
	public static final String SCAN_STOPPED			=	"scanner:stopped";

    /**
     * Builds the XML payload sent with a found code, with the code's text escaped for XML. It
     * assumes getBounds() returns at least four values.
     */
    public static String formatForEvent( Symbol symbol )
    {
        int[] bounds                = symbol.getBounds();

        // Locale.UK keeps the %d fields as plain ASCII digits whatever the device locale. For
        // bounds 5,6,7,8 the bounds element reads 5,6,7,8.
        return String.format( Locale.UK, "<event><data>%s</data><symbologyType>%d</symbologyType><bounds>%d,%d,%d,%d</bounds><orientation>%s</orientation></event>",
            TextUtils.htmlEncode( symbol.getData() ),
                    symbol.getType(),
                    bounds[0], bounds[1], bounds[2], bounds[3],
                    formatOrientation( symbol.getOrientation() ) );
    }

    public static String formatOrientation( int orientation )
    {
        // Maps codes 0 to 3 clockwise, starting from up; any other value, such as -1, gives
        // orientation:unknown.
        switch (orientation)
        {
            case 0:     return "orientation:up";
            case 1:     return "orientation:right";
            case 2:     return "orientation:down";
            case 3:     return "orientation:left";
        }
        return "orientation:unknown";
    }

}
