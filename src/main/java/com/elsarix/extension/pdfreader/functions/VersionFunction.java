/*
 * Returns the version string constant from PDFReaderContext to ActionScript.
 */
package com.elsarix.extension.pdfreader.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.pdfreader.PDFReaderContext;
import com.elsarix.extension.pdfreader.utils.Errors;

public class VersionFunction
        implements
        FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        FREObject result = null;
        try
        {
            result           = FREObject.newObject( PDFReaderContext.VERSION );
        }
        catch (FREWrongThreadException e)
        {
            // Errors.handleException receives the context here, unlike the pdfview functions,
            // which pass only the exception; the result then stays null.
            Errors.handleException( context, e);
        }
        return result;
    }

}
