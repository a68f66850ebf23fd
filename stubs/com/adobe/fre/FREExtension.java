package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREExtension (the runtime is not served here): the entry point
 * that the runtime creates, initialises and asks for contexts.
 */
public interface FREExtension
{
    void initialize();

    FREContext createContext( String contextType );

    void dispose();
}
