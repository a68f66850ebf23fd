package com.elsarix.extension.scanner.util;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.elsarix.extension.scanner.ScannerExtension;
import com.elsarix.extension.scanner.events.ExtensionEvent;

/**
 * Logging, error reporting and argument helpers shared by the scanner's parts.
 */
public class FREUtils
{

	public static void log( String tag, String message )
	{
		Log.d( tag, message );
	}


	public static void log( String tag, String format, Object... args )
	{
		// The message is a format: a literal % must be written %%, or String.format throws.
		log( tag, String.format( format, args ) );
	}


	/**
	 * Logs the error and sends it to the app as an ExtensionEvent.ERROR, where there is a context.
	 */
	public static void handleException( FREContext context, Exception e )
	{
		log( "FREUtils", "handleException(): " + e );
		if (context != null)
		{
			// The level carries the exception's text.
			context.dispatchStatusEventAsync( ExtensionEvent.ERROR, String.valueOf( e ) );
		}
	}


	/**
	 * For callers without a context, which use the extension's current one.
	 */
	public static void handleException( Exception e )
	{
		// After dispose the context is null, so the error is only logged.
		handleException( ScannerExtension.context, e );
	}


	/**
	 * The array's elements as whole numbers, in order.
	 */
	public static int[] GetObjectAsArrayOfNumbers( FREArray array ) throws Exception
	{
		// getLength is a long cast to int. An element that is not a number makes getAsInt throw.
		int[] numbers = new int[(int) array.getLength()];
		for (int i = 0; i < numbers.length; i++)
		{
			numbers[i] = array.getObjectAt( i ).getAsInt();
		}
		return numbers;
	}

}
