package com.elsarix.extension.pdfreader.utils;

import com.adobe.fre.FREContext;
import com.elsarix.extension.pdfreader.PDFReaderExtension;

/**
 * Static helpers that route a caught throwable to the extension's error handling.
 */
public class Errors
{
    
    public static void handleException( FREContext context, Throwable e )
    {
        handleException( context, e );
    }
    
    
    /**
     * Overload for callers without a context, which uses the shared PDFReaderExtension context.
     */
    public static void handleException( Throwable e )
    {
        handleException( PDFReaderExtension.context, e );
	}
	
    
}
