package com.elsarix.extension.pdfreader.events;

import org.json.JSONObject;

/**
 *  The event constants relating to the PDF View.
 */
public class PDFViewEvent
{

    /**
     *  A PDF has been displayed in the specified PDF View.
     */
    public static final String SHOWN            = "pdfview:shown";

    /**
     *  A PDF has been removed from the specified PDF View.
     */
    public static final String HIDDEN           = "pdfview:hidden";

    /**
     *  A PDF has been disposed from the specified PDF View.
     */
    public static final String DISPOSED         = "pdfview:disposed";

    /**
     *  A PDf load in the specified PDF View has begun.
     */
    public static final String LOADING          = "pdfview:loading";

    /**
     *  A PDF load in the specified PDF View has completed successfully.
     */
    public static final String LOAD_COMPLETE    = "pdfview:load:complete";

    /**
     *  There was an error loading a PDF in the specified PDF View.
     */
    public static final String LOAD_ERROR       = "pdfview:load:error";



    /**
     * Returns a JSON object such as {"id":3}, or an empty string if building the JSON throws.
     */
    public static String formatForEvent( int id )
    {
        try
        {
            JSONObject json     = new JSONObject();
            json.put( "id", id );
            return json.toString();
        }
        catch (Exception e) {}
        return "";
    }


    /**
     * Example for id 2, code 5 and error "x": JSON holding the keys id, error and errorCode.
     * Returns an empty string on failure.
     */
    public static String formatForErrorEvent( int id, int errorCode, String error )
    {
        try
        {
            JSONObject json     = new JSONObject();
            json.put( "id", id );
            json.put( "error", error );
            json.put( "errorCode", errorCode );
            return json.toString();
        }
        catch (Exception e) {}
        return "";
    }



}
