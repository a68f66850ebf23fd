/*
 * Asks the shared manager to dispose the view with the given identifier and returns the manager's
 * boolean, or false when the v flag is off.
 */
package com.elsarix.extension.pdfreader.functions.pdfview;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pdfreader.PDFReaderContext;
import com.elsarix.extension.pdfreader.utils.Errors;

public class DisposeFunction
        implements
            FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        // If reading the argument or the dispose call throws, the exception goes to
        // Errors.handleException and null is returned instead of false.
        FREObject   result  = null;
        try
        {
            PDFReaderContext ctx        = (PDFReaderContext) context;
            boolean b                   = false;
            if (ctx.v)
            {
                int identifier          = args[0].getAsInt();
                b = ctx.manager().dispose( identifier );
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
