/*
 * Contract for sending a named event with a string message.
 */
package com.elsarix.extension.scanner.util;

public interface IEventDispatcher
{
    public void dispatchEvent (String eventName, String message);

}
