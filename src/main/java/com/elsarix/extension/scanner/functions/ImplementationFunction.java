/*
 * Returns the platform name ScannerContext.IMPLEMENTATION as a runtime object. A call made off the
 * runtime thread is reported through FREUtils and answered with null.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.util.FREUtils;

public class ImplementationFunction implements FREFunction
{
	public ImplementationFunction ()
	{
		super ();
	}
	
	@Override
	public FREObject call (FREContext context, FREObject[] args) 
	{
		FREObject Impl = null;
		try 
		{
			Impl = FREObject.newObject(ScannerContext.IMPLEMENTATION);
		} catch (FREWrongThreadException e) {
			FREUtils.handleException(context,e);
		}
		return Impl;
	}

}
