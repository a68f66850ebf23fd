/*
 * Hands the AIR runtime its context. createContext ignores its id, builds a new PDFReaderContext
 * on each call and stores the newest one in the public static field, which dispose clears.
 */
package com.elsarix.extension.pdfreader;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PDFReaderExtension
        implements
            FREExtension
{

    //
    //  Variables
    //

    public static String    ID                  = "com.elsarix.PDFReader";
    public static FREContext context            = null;


    //  Interface

    @Override
    public FREContext createContext(String id)
    {
        context = new PDFReaderContext();
        return context;
    }


    @Override
    public void initialize()
    {
    }


    @Override
    public void dispose()
    {
        // Drops the static reference only.
        context = null;
    }

}
