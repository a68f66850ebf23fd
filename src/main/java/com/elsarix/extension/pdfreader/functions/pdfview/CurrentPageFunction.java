/*
 * Looks up a view by the identifier in the first argument and returns its current page. It returns
 * -1 when the v flag is off or no view has that identifier.
 */
package com.elsarix.extension.pdfreader.functions.pdfview;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pdfreader.PDFReaderContext;
import com.elsarix.extension.pdfreader.pdfview.PDFViewController;
import com.elsarix.extension.pdfreader.utils.Errors;

public class CurrentPageFunction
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
            // -1 answers both the blocked case and the unknown-view case, so the caller cannot
            // tell them apart from the value alone.
            int page                    = -1;
            if (ctx.v)
            {
                int id                  = args[0].getAsInt();
                PDFViewController view  = ctx.manager().getViewByIdentifier( id );
                if (view != null)
                {
                    page = view.currentPage();
                }
            }
            result = FREObject.newObject( page );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return result;
    }

}
