package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREFunction (the runtime is not served here): a native function
 * that the runtime calls by name with its arguments.
 */
public interface FREFunction
{
    FREObject call( FREContext context, FREObject[] args );
}
