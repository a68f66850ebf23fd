package com.elsarix.extension.scanner.events;

/**
 * Holds event codes shared by the extension.
 */
public class ExtensionEvent
{

	/** An extension error occurred. */
	public static String ERROR							=	"extension:error";
	
	
	public ExtensionEvent()
	{
	}
	
}
