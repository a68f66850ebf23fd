/*
 * Answers the runtime's query for the current authorisation status as a string. The value comes
 * from the scanner context's controller when the context is marked supported.
 */
package com.elsarix.extension.scanner.functions.authorisation;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.permissions.AuthorisationStatus;
import com.elsarix.extension.scanner.util.FREUtils;

public class AuthorisationStatusFunction
        implements FREFunction
{
    @Override
    public FREObject call( FREContext context, FREObject[] args )
    {
        FREObject result = null;

        try
        {
            ScannerContext ctx = (ScannerContext) context;

            // Unsupported contexts report UNKNOWN, and the controller is never touched for them.
            String status = AuthorisationStatus.UNKNOWN;

            if (ctx.supported)
            {
                status = ctx.controller().authorisationStatus();
                FREUtils.log( AuthorisationStatusFunction.class.getSimpleName(), "status=%s", status );
            }
            // If the cast, the controller call or object creation throws, result stays null. The
            // exception goes to FREUtils and null is returned.
            result = FREObject.newObject( status );
        }
        catch (Exception e)
        {
            FREUtils.handleException( e );
        }

        return result;
    }

}
