package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREWrongThreadException (the runtime is not served here): the
 * runtime's objects may only be made on its own thread.
 */
public class FREWrongThreadException extends Exception
{
}
