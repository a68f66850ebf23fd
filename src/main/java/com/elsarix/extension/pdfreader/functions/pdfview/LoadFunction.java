/*
 * Asks the shared manager to load the view with the identifier in the first argument and returns
 * its boolean. False comes back without a call when v is off.
 */
package com.elsarix.extension.pdfreader.functions.pdfview;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pdfreader.PDFReaderContext;
import com.elsarix.extension.pdfreader.utils.Errors;

public class LoadFunction
        implements
            FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        // A thrown exception goes to Errors.handleException and leaves the result null rather than
        // false.
        FREObject   result  = null;
        try
        {
            PDFReaderContext ctx        = (PDFReaderContext) context;
            boolean b                   = false;
            if (ctx.v)
            {
                int identifier          = args[0].getAsInt();
                b = ctx.manager().load( identifier );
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
