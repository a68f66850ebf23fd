/*
 * Returns the static scan-in-progress flag as a Boolean, so every ScannerContext gives the same
 * answer. A failed cast or wrap is reported through FREUtils, and null comes back.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.util.FREUtils;

public class ScannerIsScanningFunction implements FREFunction {

	public static String TAG = "ScannerIsScanningFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREUtils.log(TAG,"call");		
		FREObject obj = null;
		try 
		{		
			ScannerContext ctx = (ScannerContext) context;			
			obj = FREObject.newObject( ctx.isScanning().booleanValue() );
		} 
		catch(Exception e)
		{
			FREUtils.handleException(context, e);
		}
		return obj;
	}

}
