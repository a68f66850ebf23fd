/*
 * Reports to the runtime, as a boolean, whether the controller says access is held; unsupported
 * contexts get false.
 */
package com.elsarix.extension.scanner.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.util.FREUtils;

public class HasAccessFunction
        implements FREFunction
{

    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            ScannerContext ctx = (ScannerContext) context;
            // The ternary keeps controller() from being called when unsupported. If anything
            // throws, the returned object stays null.
            result = FREObject.newObject( (ctx.supported ? ctx.controller().hasAccess() : false) );
        }
        catch (Exception e)
        {
            FREUtils.handleException( e );
        }

        return result;
    }

}
