package com.elsarix.extension.pdfreader.events;

/**
 *  The event constants relating to the extension.
 */
public class ExtensionEvent
{

    /**
     *  An error has occurred. Extension functions can dispatch error events.
     */
    public static String ERROR      = "extension:error";

}
