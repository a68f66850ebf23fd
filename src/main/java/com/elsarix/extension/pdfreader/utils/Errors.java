package com.elsarix.extension.pdfreader.utils;

import com.adobe.fre.FREContext;
import com.elsarix.extension.pdfreader.PDFReaderExtension;
import com.elsarix.extension.pdfreader.events.ExtensionEvent;

/**
 * Static helpers that route a caught throwable to the extension's error handling.
 */
public class Errors
{
    
    /**
     * Logs the error and sends it to the app as an ExtensionEvent.ERROR, where there is a context.
     */
    public static void handleException( FREContext context, Throwable e )
    {
        Logger.i( "Errors", "handleException(): %s", e );
        if (context != null)
        {
            context.dispatchStatusEventAsync( ExtensionEvent.ERROR, String.valueOf( e ) );
        }
    }
    
    
    /**
     * Overload for callers without a context, which uses the shared PDFReaderExtension context.
     */
    public static void handleException( Throwable e )
    {
        handleException( PDFReaderExtension.context, e );
	}
	
    
}
