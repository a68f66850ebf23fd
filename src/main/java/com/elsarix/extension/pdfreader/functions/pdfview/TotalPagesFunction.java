/*
 * Looks up the view named by the first argument and returns its page count, or -1 when the v flag
 * is off or no view has that identifier.
 */
package com.elsarix.extension.pdfreader.functions.pdfview;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pdfreader.PDFReaderContext;
import com.elsarix.extension.pdfreader.pdfview.PDFViewController;
import com.elsarix.extension.pdfreader.utils.Errors;

public class TotalPagesFunction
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
            // -1 marks both blocked and unknown views; a null return instead means an exception
            // was passed to Errors.handleException.
            int pages               = -1;
            if (ctx.v)
            {
                int id                  = args[0].getAsInt();
                PDFViewController view  = ctx.manager().getViewByIdentifier( id );
                if (view != null)
                {
                    pages = view.totalPages();
                }
            }
            result = FREObject.newObject( pages );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return result;
    }

}
