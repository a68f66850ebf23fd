/*
 * Returns ScannerContext.VERSION as a runtime string; this is the extension's version, not the
 * engine version that getScannerVersion returns. An off-thread call is reported through FREUtils
 * and answered with null.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.util.FREUtils;

public class VersionFunction implements FREFunction
{
	public VersionFunction ()
	{
		super ();
	}
	
	@Override
	public FREObject call (FREContext context, FREObject[] args) 
	{
		FREObject Ver = null;
		try 
		{
			Ver = FREObject.newObject( ScannerContext.VERSION );
		} catch (FREWrongThreadException e) {
			FREUtils.handleException(context, e);
		}
		return Ver;
	}

}
