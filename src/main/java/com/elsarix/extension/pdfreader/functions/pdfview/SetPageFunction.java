/*
 * Looks up a view by the identifier in the first argument and asks it to move to the page in the
 * second, returning the view's boolean answer. False is returned when the v flag is off or no view
 * has that identifier.
 */
package com.elsarix.extension.pdfreader.functions.pdfview;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pdfreader.PDFReaderContext;
import com.elsarix.extension.pdfreader.pdfview.PDFViewController;
import com.elsarix.extension.pdfreader.utils.Errors;

public class SetPageFunction
        implements
            FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        FREObject   result  = null;
        try
        {
            PDFReaderContext        ctx     = (PDFReaderContext) context;
            boolean                 b       = false;
            if (ctx.v)
            {
                int id                      = args[0].getAsInt();
                // The page number is passed through unchanged, with no range check here against
                // totalPages.
                int page                    = args[1].getAsInt();

                PDFViewController view      = ctx.manager().getViewByIdentifier( id );
                if (view != null)
                {
                    b = view.setPage( page );
                }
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
