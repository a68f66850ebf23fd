/*
 * Logs the call and returns the fixed string "1.8.4" as the scanner engine version, which is
 * separate from ScannerContext.VERSION. A wrapping failure is reported through FREUtils, and null
 * is returned.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.util.FREUtils;

public class ScannerGetScannerVersionFunction implements FREFunction
{

    public static String TAG = "ScannerGetScannerVersionFunction";
    
    @Override
    public FREObject call(FREContext context, FREObject[] args) 
    {
        FREUtils.log(TAG,"call");
        FREObject obj = null;
        try 
        {		
            obj = FREObject.newObject( "1.8.4" );
        } 
        catch(Exception e)
        {
            FREUtils.handleException(context, e);
        }
        return obj;
    }

}
