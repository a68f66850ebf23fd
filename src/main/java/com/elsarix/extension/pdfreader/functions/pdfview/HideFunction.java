/*
 * Asks the shared manager to hide the view with the identifier in the first argument and returns
 * its boolean answer. False comes back without any call when the v flag is off.
 */
package com.elsarix.extension.pdfreader.functions.pdfview;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pdfreader.PDFReaderContext;
import com.elsarix.extension.pdfreader.utils.Errors;

public class HideFunction
        implements
            FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        // Stays null, not false, when an exception is thrown before the answer is wrapped.
        FREObject   result  = null;
        try
        {
            PDFReaderContext ctx        = (PDFReaderContext) context;
            boolean b                   = false;
            if (ctx.v)
            {
                int identifier          = args[0].getAsInt();
                b = ctx.manager().hide( identifier );
            }
            result = FREObject.newObject( b );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return result;
    }

}
