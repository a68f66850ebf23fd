/*
 * Builds a PDFViewOptions from the properties of the single ActionScript object argument, asks the
 * context's shared manager to create a view from it and returns the new view's identifier. When
 * the v flag is false, nothing is read or created and -1 is returned. Any failure while reading a
 * property or creating the view goes to Errors.handleException, and the call then returns null
 * instead of a number.
 */
package com.elsarix.extension.pdfreader.functions.pdfview;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pdfreader.PDFReaderContext;
import com.elsarix.extension.pdfreader.pdfview.PDFViewOptions;
import com.elsarix.extension.pdfreader.utils.Errors;

public class CreateViewFunction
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

            int id                  = -1;
            if (ctx.v)
            {
                PDFViewOptions options      = new PDFViewOptions();
                // Each property is read by name and converted to its declared type. The names must
                // match the ActionScript object's fields, and a property of the wrong type throws,
                // so the whole create call fails rather than falling back to a default.
                options.filepath            = args[0].getProperty("filepath").getAsString();
                options.password            = args[0].getProperty("password").getAsString();
                options.showEmail           = args[0].getProperty("showEmail").getAsBool();
                options.showBookmarks       = args[0].getProperty("showBookmarks").getAsBool();
                options.showThumbnails      = args[0].getProperty("showThumbnails").getAsBool();
                options.showExport          = args[0].getProperty("showExport").getAsBool();
                options.showPrint           = args[0].getProperty("showPrint").getAsBool();
                options.showDoneButton      = args[0].getProperty("showDoneButton").getAsBool();
                options.showTitle           = args[0].getProperty("showTitle").getAsBool();
                options.showSearch          = args[0].getProperty("showSearch").getAsBool();
                options.emailSubject        = args[0].getProperty("emailSubject").getAsString();
                options.emailContent        = args[0].getProperty("emailContent").getAsString();
                options.orientation         = args[0].getProperty("orientation").getAsInt();
                options.fitMode             = args[0].getProperty("fitMode").getAsInt();
                options.scrollDirection     = args[0].getProperty("scrollDirection").getAsInt();
                options.shouldOverrideLinks = args[0].getProperty("shouldOverrideLinks").getAsBool();
                options.cachePolicy         = args[0].getProperty("cachePolicy").getAsString();

                // The identifier comes from the manager and is what later pdfview calls pass back
                // as their first argument.
                id                          = ctx.manager().createView( options );
            }
            result                              = FREObject.newObject( id );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return result;
    }

}
