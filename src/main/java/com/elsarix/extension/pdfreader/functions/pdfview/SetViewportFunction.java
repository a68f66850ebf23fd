/*
 * Converts the x, y, width and height arguments into a Rect and asks the shared manager to apply
 * it to the view named by the first argument. It returns the manager's boolean, or false when v is
 * off.
 */
package com.elsarix.extension.pdfreader.functions.pdfview;

import android.graphics.Rect;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pdfreader.PDFReaderContext;
import com.elsarix.extension.pdfreader.utils.Errors;

public class SetViewportFunction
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
                int id                  = args[0].getAsInt();
                int x                   = args[1].getAsInt();
                int y                   = args[2].getAsInt();
                int width               = args[3].getAsInt();
                int height              = args[4].getAsInt();
                // Rect takes left, top, right, bottom, so width and height are added to the
                // origin: x 10, y 20, width 300, height 400 give Rect(10, 20, 310, 420).
                Rect viewport           = new Rect( x, y, x + width, y + height );
                b = ctx.manager().setViewport( id, viewport );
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
