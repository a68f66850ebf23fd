/*
 * Sends a developer id and an integer from ActionScript, together with the activity, to VDK.v. It
 * returns that call's boolean and stores it in the context's v flag.
 */
package com.elsarix.extension.pdfreader.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.VDK;
import com.elsarix.extension.pdfreader.PDFReaderContext;

public class VDKFunction
        implements
            FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        // Any exception leaves r false, and the finally block still stores it, so a failed call
        // disables the pdfview functions.
        Boolean r   = false;
        try
        {
            try
            {
                String developerId  = args[0].getAsString();
                int iid             = args[1].getAsInt();

                r = VDK.v( context.getActivity(), developerId, iid );
            }
            catch (Exception e) {}
            try
            {
                return FREObject.newObject( r.booleanValue() );
            }
            catch (Exception e) {}
        }
        finally
        {
            ((PDFReaderContext) context).v = r;
        }
        return null;
    }

}
