/*
 * Answers camera-permission queries by passing a fixed one-element list, the CAMERA permission, to
 * an Authorisation built from the extension context.
 */
package com.elsarix.extension.scanner;

import android.Manifest;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.scanner.permissions.Authorisation;
import com.elsarix.extension.scanner.permissions.AuthorisationStatus;
import com.elsarix.extension.scanner.util.FREUtils;

public class ScannerController 
{	
    private final static String TAG = "ScannerController";
	  	
	private Authorisation 	_auth;
	private String[]		_permissions;
	
	
	public ScannerController( IExtensionContext context )
	{
		_auth = new Authorisation( context );
		
		_permissions = new String[] {
			Manifest.permission.CAMERA,
		};
	}
		
	
	///
	/// Dispose
	///
	
	public void dispose()
	{
		
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	// 																              //
	// 	AUTHORISATION 															  //
	// 																			  //
	////////////////////////////////////////////////////////////////////////////////
	
	public String authorisationStatus()
	{
		// Checks run in order: granted gives AUTHORISED, then a rationale flag gives
		// SHOULD_EXPLAIN, and anything else gives NOT_DETERMINED. No other status is returned
		// here.
		FREUtils.log( TAG, "authorisationStatus()" );
		if (_auth.hasPermissions( _permissions ))
		{
			return AuthorisationStatus.AUTHORISED;
		}
		
		if (_auth.shouldExplainPermissions( _permissions ))
		{
			return AuthorisationStatus.SHOULD_EXPLAIN;
		}
		
		return AuthorisationStatus.NOT_DETERMINED;
	}
	

	public boolean hasAccess()
	{
		FREUtils.log( TAG, "hasAccess()" );
		// The same grant check as the first step of authorisationStatus, without the rationale
		// lookup.
		return _auth.hasPermissions( _permissions );
	}
	
	
	public boolean requestAccess()
	{
		FREUtils.log( TAG, "requestAccess()" );
		return _auth.requestPermissions( _permissions );
	}
	
	
}
