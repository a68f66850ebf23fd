/*
 * Reports whether the device has a camera feature by calling isCameraAvailable on the scanner
 * context. Any failure, including a context of another type, is reported and yields null.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.util.FREUtils;

public class IsSupportedFunction implements FREFunction
{
	
	@Override
	public FREObject call (FREContext context, FREObject[] args) 
	{
		FREObject obj = null;
		try 
		{		
			ScannerContext ctx = (ScannerContext) context;
			obj = FREObject.newObject( ctx.isCameraAvailable() );
		} catch(Exception e){
			FREUtils.handleException( context, e );
		}
		return obj;
	}
}
