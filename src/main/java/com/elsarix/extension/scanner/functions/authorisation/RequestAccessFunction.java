/*
 * Asks the controller to request access and returns its boolean answer to the runtime; unsupported
 * contexts get false.
 */
package com.elsarix.extension.scanner.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.util.FREUtils;

public class RequestAccessFunction
        implements FREFunction
{


    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            ScannerContext ctx = (ScannerContext) context;

            // The ternary skips the controller when unsupported. Any exception leaves the result
            // null after FREUtils handles it.
            result = FREObject.newObject( (ctx.supported ? ctx.controller().requestAccess() : false) );
        }
        catch (Exception e)
        {
            FREUtils.handleException( e );
        }

        return result;
    }

}
