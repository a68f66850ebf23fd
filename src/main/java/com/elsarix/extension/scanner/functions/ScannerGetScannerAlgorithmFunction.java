/*
 * Logs the call and returns the fixed engine name "zbar" as a runtime string. If wrapping the
 * string fails, the exception goes to FREUtils.handleException and the caller gets null.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.util.FREUtils;

public class ScannerGetScannerAlgorithmFunction implements FREFunction
{

    public static String TAG = "ScannerGetScannerAlgorithmFunction";
    
    @Override
    public FREObject call(FREContext context, FREObject[] args) 
    {
        FREUtils.log(TAG,"call");
        FREObject obj = null;
        try 
        {		
            obj = FREObject.newObject( "zbar" );
        } 
        catch(Exception e)
        {
            FREUtils.handleException(context, e);
        }
        return obj;
    }

}
