/*
 * Returns the platform name constant from PDFReaderContext to ActionScript.
 */
package com.elsarix.extension.pdfreader.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.pdfreader.PDFReaderContext;
import com.elsarix.extension.pdfreader.utils.Errors;

public class ImplementationFunction
        implements
        FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        // Stays null if creating the object throws FREWrongThreadException, which is then passed
        // to Errors.handleException together with the context.
        FREObject result = null;
        try
        {
            result           = FREObject.newObject( PDFReaderContext.IMPLEMENTATION );
        }
        catch (FREWrongThreadException e)
        {
            Errors.handleException( context, e);
        }
        return result;
    }

}
