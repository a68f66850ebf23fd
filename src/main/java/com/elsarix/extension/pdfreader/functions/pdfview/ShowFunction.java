/*
 * Asks the shared manager to show the view named by the first argument, passing the second
 * argument as the resetView flag, and returns the manager's boolean. False comes back without a
 * call when v is off.
 */
package com.elsarix.extension.pdfreader.functions.pdfview;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pdfreader.PDFReaderContext;
import com.elsarix.extension.pdfreader.utils.Errors;

public class ShowFunction
        implements
            FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        FREObject   result  = null;
        try
        {
            PDFReaderContext ctx    = (PDFReaderContext) context;
            boolean b               = false;
            if (ctx.v)
            {
                int id              = args[0].getAsInt();
                // Both arguments are required: a missing second argument makes this read throw, so
                // the call returns null.
                boolean resetView   = args[1].getAsBool();
                b = ctx.manager().show( id, resetView );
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
