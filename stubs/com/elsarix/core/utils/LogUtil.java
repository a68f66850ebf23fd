package com.elsarix.core.utils;

import android.util.Log;

/**
 * Replacement for the maker's core library (not served here): formatted messages to
 * android.util.Log under the given tag, naming the extension that logs them.
 */
public class LogUtil
{
    public static void d( String extensionId, String tag, String format, Object... args )
    {
        Log.d( tag, message( extensionId, format, args ) );
    }

    public static void i( String extensionId, String tag, String format, Object... args )
    {
        Log.i( tag, message( extensionId, format, args ) );
    }

    private static String message( String extensionId, String format, Object... args )
    {
        return "[" + extensionId + "] " + String.format( format, args );
    }
}
