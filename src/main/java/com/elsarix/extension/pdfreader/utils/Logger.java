/*
 * Thin wrappers that forward tagged debug and info messages, with their format arguments, to
 * LogUtil under the PDF reader extension's ID.
 */
package com.elsarix.extension.pdfreader.utils;

import com.elsarix.core.utils.LogUtil;
import com.elsarix.extension.pdfreader.PDFReaderExtension;

public class Logger
{

	public static void d(String tag, String format, Object... args)
	{
		LogUtil.d( PDFReaderExtension.ID, tag, format, args );
	}
	
	
	public static void i( String tag, String format, Object ...args )
	{
		LogUtil.i( PDFReaderExtension.ID, tag, format, args );
	}
	

}
