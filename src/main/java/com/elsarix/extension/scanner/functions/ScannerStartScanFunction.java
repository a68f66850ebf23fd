/*
 * Reads the scan options as properties of a single options object, args[0], makes the colours
 * opaque and hands everything to ScannerContext.startScan, returning its result. A missing
 * property or a wrong type throws inside the try block, which reports the error through FREUtils
 * and returns null without starting a scan.
 */
package com.elsarix.extension.scanner.functions;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.util.FREImageUtils;
import com.elsarix.extension.scanner.util.FREUtils;

public class ScannerStartScanFunction implements FREFunction {

	public static String TAG = "ScannerStartScanFunction";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREUtils.log(TAG,"call");
		FREObject obj = null;
		
		try 
		{
			ScannerContext ctx = (ScannerContext) context;
			
			//Get the type of scan we're after
			Boolean singleResult 	= args[0].getProperty("singleResult").getAsBool();
			String heading 			= args[0].getProperty("heading").getAsString();
			String message 			= args[0].getProperty("message").getAsString();
			String cancelLabel 		= args[0].getProperty("cancelLabel").getAsString();
			int   textColour 		= args[0].getProperty("textColour").getAsInt();			
			// The background colour is read from the property named colour, not backgroundColour.
			int   backgroundColour 	= args[0].getProperty("colour").getAsInt();				
			
			FREUtils.log(TAG,String.format("Colours          : %8X, %8X", textColour, backgroundColour));			
			
			//Unpack colours
			textColour			|= 0xff000000;
			// Forcing the top byte to ff turns an RGB value into an opaque Android ARGB colour, so
			// 0x336699 becomes 0xFF336699.
			backgroundColour    |= 0xff000000;
						
			FREUtils.log(TAG,String.format("Colours (Android): %8X, %8X", textColour, backgroundColour));
			
			int[] symbologies	= FREUtils.GetObjectAsArrayOfNumbers((FREArray) args[0].getProperty("symbologies"));
					
			int xDensity 		= args[0].getProperty("x_density").getAsInt();
			int yDensity 		= args[0].getProperty("y_density").getAsInt();
			
			// Passed on empty, all zeros; no crop values are read from the options.
			Rect scanCropRect = new Rect();
			
			
			String camera		= args[0].getProperty("camera").getAsString();
			String torchMode	= args[0].getProperty("torchMode").getAsString();
			
			Bitmap overlay  = null;
			// A null property means no overlay, and startScan then clears any overlay left from an
			// earlier scan.
			if (args[0].getProperty("overlay") != null)
			{
				overlay	= FREImageUtils.getFREObjectAsBitmap( (FREBitmapData) args[0].getProperty("overlay") );
			}
			
		    obj = FREObject.newObject( ctx.startScan( singleResult, heading, message, cancelLabel, textColour, backgroundColour, symbologies, xDensity, yDensity, scanCropRect, camera, torchMode, overlay ).booleanValue() );
		} 
		catch(Exception e)
		{
			FREUtils.handleException(context, e);
		}
		return obj;
	}
	
	
	

}
