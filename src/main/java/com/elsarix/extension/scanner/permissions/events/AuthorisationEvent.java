/*
 * Names the authorisation change event and builds its payload as a JSON object holding the status
 * under the key status.
 */
package com.elsarix.extension.scanner.permissions.events;

import org.json.JSONObject;

public class AuthorisationEvent
{
    public static final String CHANGED    = "authorisation:changed";

    public static String formatForEvent (String status)
    {
        String event = "";
        try
        {
            JSONObject eventData = new JSONObject();
            eventData.put( "status", status );
            event = eventData.toString();
        }
        catch (Exception e)
        {
        }
        // An empty string is returned if building the JSON throws.
        return event;
    }
}
