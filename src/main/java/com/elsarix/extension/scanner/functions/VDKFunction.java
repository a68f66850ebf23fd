/*
 * Passes args[0] as a string and args[1] as an int to VDK.v with the activity, and returns the
 * answer as a Boolean. Failures are swallowed, which leaves false, and the finally block copies
 * the result into the context's v field on every exit.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.VDK;
import com.elsarix.extension.scanner.ScannerContext;

public class VDKFunction implements FREFunction
{
	
	@Override
	public FREObject call (FREContext context, FREObject[] args) 
	{	
	    Boolean vdk = false;	
	    try
	    {
			try
			{
				String s         = args[0].getAsString();
			    int version      = args[1].getAsInt();
			    vdk              = VDK.v( context.getActivity(), s, version ); 
			}
			catch (Exception e){}
	
			try
			{
			    return FREObject.newObject( vdk.booleanValue() );
			} catch( Exception e ){}
	    }
	    finally
	    {
	    	((ScannerContext) context).v = vdk;
	    }
	    return null;
	}
		
}
