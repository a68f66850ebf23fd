/*
 * Returns the manager's answer on whether PDF views are supported, or false when the v flag is
 * off.
 */
package com.elsarix.extension.pdfreader.functions.pdfview;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pdfreader.PDFReaderContext;
import com.elsarix.extension.pdfreader.utils.Errors;

public class IsPDFViewSupportedFunction
        implements
            FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        FREObject   result  = null;
        try
        {
            PDFReaderContext ctx        = (PDFReaderContext) context;
            boolean b                   = false;
            if (ctx.v)
            {
                // Calling manager() here creates the shared manager if no earlier call has, so
                // even this query builds one.
                b = ctx.manager().isPDFViewSupported();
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
