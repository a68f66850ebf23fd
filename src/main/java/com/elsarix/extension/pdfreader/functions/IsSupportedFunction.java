/*
 * Always answers true, with no check of the device or of any state.
 */
package com.elsarix.extension.pdfreader.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.pdfreader.utils.Errors;

public class IsSupportedFunction
        implements
            FREFunction
{

    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        // Null is returned only if creating the Boolean object throws on the wrong thread.
        FREObject result = null;
        try
        {
            result = FREObject.newObject( true );
        }
        catch (FREWrongThreadException e)
        {
            Errors.handleException( context, e );
        }
        return result;
    }

}
