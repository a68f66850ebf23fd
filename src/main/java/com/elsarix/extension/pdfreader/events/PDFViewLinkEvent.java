package com.elsarix.extension.pdfreader.events;

import org.json.JSONObject;

/**
 *  The event constants relating to links in the PDF View.
 */
public class PDFViewLinkEvent
{

    /**
     *  A link was clicked in the PDF View with the specified identifier
     */
    public static final String CLICK        = "pdfview:link:click";


    /**
     * Returns a JSON object carrying the id and url, or an empty string if building it throws.
     */
    public static String formatForEvent( int id, String url )
    {
        try
        {
            JSONObject json     = new JSONObject();
            json.put( "id", id );
            json.put( "url", url );
            return json.toString();
        }
        catch (Exception e) {}
        return "";
    }


}
