/*
 * Native-extension context for a barcode scanner. It exposes the scanner functions to callers by
 * name, launches ZBarScannerActivity with the scan options as intent extras, and stops a scan by
 * broadcasting the ZBarScannerActivity.STOP_SCAN action. The scan-in-progress flag and the overlay
 * bitmap are static, so every context instance shares them. The overlay is exposed through the
 * static getOverlay(). Permission checks go through a lazily created ScannerController, and events
 * reach the app through dispatchEvent.
 */
package com.elsarix.extension.scanner;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.scanner.functions.ImplementationFunction;
import com.elsarix.extension.scanner.functions.IsSupportedFunction;
import com.elsarix.extension.scanner.functions.ScannerGetScannerAlgorithmFunction;
import com.elsarix.extension.scanner.functions.ScannerGetScannerVersionFunction;
import com.elsarix.extension.scanner.functions.ScannerIsScanningFunction;
import com.elsarix.extension.scanner.functions.ScannerStartScanFunction;
import com.elsarix.extension.scanner.functions.ScannerStopScanFunction;
import com.elsarix.extension.scanner.functions.VDKFunction;
import com.elsarix.extension.scanner.functions.VersionFunction;
import com.elsarix.extension.scanner.functions.authorisation.AuthorisationStatusFunction;
import com.elsarix.extension.scanner.functions.authorisation.HasAccessFunction;
import com.elsarix.extension.scanner.functions.authorisation.RequestAccessFunction;
import com.elsarix.extension.scanner.util.FREUtils;
import com.elsarix.extension.scanner.zbar.ZBarScannerActivity;

import java.util.HashMap;
import java.util.Map;

public class ScannerContext extends FREContext implements IExtensionContext
{
    public static String TAG            = "ScannerContext";
	/**
	 * Returned by the version function; it is the extension's own version, not the scanner
	 * engine's version, which getScannerVersion reports.
	 */
	public static String VERSION 		= "1.22";		
	public static String IMPLEMENTATION = "Android";
	
    private ScannerController _controller = null;
		
	/**
	 * Held statically until the next startScan replaces it, even with null, and read back through
	 * getOverlay().
	 */
	private static Bitmap 	 _overlay;
	
	/**
	 * Static, so the flag is shared across contexts; startScan sets it and only stopScan clears
	 * it.
	 */
	private static Boolean scanInProgress = false;
	
	/**
	 * Starts true and is overwritten by the vV2 function with the result of its check on every
	 * call.
	 */
	public boolean v = true;
	
	/**
	 * Whether this device can scan, as isSupported reports; the authorisation functions answer
	 * "unknown" or false without it.
	 */
	public boolean supported = isCameraAvailable();
	
	
	////////////////////////////////////////////////////////////////////////////////
	// 																			  //
	//  FREContext 											  					  //
	// 																			  //
	////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void dispose()
	{
		FREUtils.log( TAG, "dispose()" );
		// Releases the controller first; stopScan then sends a stop broadcast only if a scan is
		// still flagged as in progress.
		if (_controller != null)
		{
			_controller.dispose();
			_controller = null;
		}
		
		stopScan();
	}

	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// The keys are the names callers use to reach each function, so renaming a key changes the
		// callable API. A new map with fresh function objects is built on each call.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put( "isSupported",   		        new  IsSupportedFunction()  	);
		functions.put( "version",       		        new  VersionFunction()   		);
		functions.put( "implementation",                new  ImplementationFunction() 	);
		functions.put( "vV2",                			new  VDKFunction() 				);
		functions.put( "authorisationStatus",			new  AuthorisationStatusFunction() 	);
		functions.put( "hasAccess",						new  HasAccessFunction() 			);
		functions.put( "requestAccess",					new  RequestAccessFunction() 		);
		functions.put( "isScanning",                    new  ScannerIsScanningFunction() 	);
		functions.put( "startScan",                     new  ScannerStartScanFunction() 	);
		functions.put( "stopScan",                      new  ScannerStopScanFunction() 	);
		functions.put( "getScannerAlgorithm",           new  ScannerGetScannerAlgorithmFunction() 	);
		functions.put( "getScannerVersion",             new  ScannerGetScannerVersionFunction() 	);
		return functions;
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
    // 
	// PUBLIC API 										  						  //
	// 																			  //
	////////////////////////////////////////////////////////////////////////////////
					
	public Boolean isScanning()
	{
		return scanInProgress;
	}
	
	/**
	 * Returns false without touching any state when no camera feature is reported. Otherwise it
	 * flags the scan, packs the options into the intent, starts the activity with request code 0
	 * and returns true.
	 */
	public Boolean startScan( Boolean singleResult, String heading, String message, String cancelLabel, int textColour, int backgroundColour, int[] symbologies, int xDensity, int yDensity, Rect scanCropRect, String camera, String torchMode, Bitmap overlay )
	{				
		if (isCameraAvailable())
		{		
			// Set before the activity starts, so isScanning reports true at once.
			scanInProgress = true;
			Intent scanView = new Intent(this.getActivity(), ZBarScannerActivity.class );
		    //Pass in a bunch of variables
		    scanView.putExtra("singleResult", singleResult);
		    scanView.putExtra("heading", heading);
		    scanView.putExtra("message", message);
		    scanView.putExtra("cancelLabel", cancelLabel);
            scanView.putExtra("textColour", textColour);
            scanView.putExtra("backgroundColour", backgroundColour);	
            scanView.putExtra("x_density", xDensity);
            scanView.putExtra("y_density", yDensity);	
            scanView.putExtra("symbologies", symbologies);
            scanView.putExtra("scanCropRect", scanCropRect);
            scanView.putExtra("camera", camera);		  
            scanView.putExtra("torchMode", torchMode);		  

            // The bitmap is not put in the intent; it stays in the static field for getOverlay().
            _overlay = overlay;
		    
		    this.getActivity().startActivityForResult( scanView, 0 );		    
		    return true;
		}
		return false;
	}
		
	/**
	 * Acts only when a scan is flagged: it clears the flag, broadcasts the stop action and returns
	 * true. With nothing flagged it sends no broadcast and returns false.
	 */
	public Boolean stopScan()
	{
		if (isScanning())
		{
			scanInProgress = false;
		    Intent i = new Intent( ZBarScannerActivity.STOP_SCAN );
		    this.getActivity().sendBroadcast( i );	    
		    return true;
		}
		return false;
	}
    
    /**
     * From API 17 (JELLY_BEAN_MR1), FEATURE_CAMERA_ANY accepts any camera. Older versions fall
     * back to FEATURE_CAMERA, which covers the back-facing camera.
     */
    @SuppressLint("InlinedApi")
	public boolean isCameraAvailable() 
    {
        PackageManager pm = getActivity().getPackageManager();		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
        {					
            return pm.hasSystemFeature( PackageManager.FEATURE_CAMERA_ANY );
        }
        else
        {
       		return pm.hasSystemFeature( PackageManager.FEATURE_CAMERA );
        }
    } 

	public static Bitmap getOverlay()
	{
		return _overlay;
	}
    	
    /**
     * Created on first use and reused after that; dispose() drops it, so a later call builds a
     * fresh one.
     */
    public ScannerController controller()
    {
    	if (_controller == null)
    	{
    		_controller = new ScannerController( this );
    	}
    	return _controller;
    }




    /**
     * Satisfies IExtensionContext by forwarding to dispatchStatusEventAsync, so code that holds
     * only the interface can still send events to the app.
     */
    @Override
    public void dispatchEvent( String code, String value )
    {
        dispatchStatusEventAsync( code, value );
    }
}
