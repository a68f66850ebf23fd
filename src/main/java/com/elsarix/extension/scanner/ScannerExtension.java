package com.elsarix.extension.scanner;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Extension entry point. Each createContext call replaces the static context, which the scanner
 * and permission activities read, with a new one.
 */
public class ScannerExtension implements FREExtension
{
	public static String ID = "com.elsarix.Scanner";

	/**
	 * Null until the first createContext and again after dispose, so readers must allow for null.
	 */
	public static ScannerContext context = null;


	@Override
	public FREContext createContext( String id )
	{
		context = new ScannerContext();
		return context;
	}


	@Override
	public void initialize()
	{
	}


	@Override
	public void dispose()
	{
		context = null;
	}

}
