/*
 * Asks the scanner context to stop a scan. It returns true only when a scan was flagged and a stop
 * was broadcast, false otherwise, and null if the cast or wrap throws.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.util.FREUtils;

public class ScannerStopScanFunction implements FREFunction {

	public static String TAG = "ScannerStopScanFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREUtils.log(TAG,"call");		
		FREObject obj = null;
		try 
		{		
			ScannerContext ctx = (ScannerContext) context;    	
			obj = FREObject.newObject( ctx.stopScan().booleanValue() );
		} 
		catch(Exception e)
		{
			FREUtils.handleException(context, e);
		}
		return obj;
	}

}
