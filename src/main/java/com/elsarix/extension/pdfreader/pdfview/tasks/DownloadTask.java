package com.elsarix.extension.pdfreader.pdfview.tasks;

import android.os.AsyncTask;

import com.elsarix.extension.pdfreader.pdfview.CachePolicy;
import com.elsarix.extension.pdfreader.utils.Logger;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL over HTTP into a local file; executed with (url, local file, cache policy).
 * onPostExecute receives null on success, {"errorCode": status, "error": message} for an HTTP
 * failure, the failure's text for any other, and "Cancelled" once cancelled. The file is only
 * replaced once a download is complete.
 */
public class DownloadTask extends AsyncTask<String, Void, String>
{

    public static final String TAG          = DownloadTask.class.getSimpleName();
    public static final String CANCELLED    = "Cancelled";


    @Override
    protected String doInBackground( String... params )
    {
        // Exactly three parameters. Fewer throws here, outside the try, so it is not reported as a
        // failure text.
        String url          = params[0];
        File file           = new File( params[1] );
        String cachePolicy  = params[2];
        Logger.d( TAG, "doInBackground( %s, %s, %s )", url, file, cachePolicy );

        // always: an existing file is used without any request.
        if (CachePolicy.ALWAYS.equals( cachePolicy ) && file.exists())
            return null;

        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL( url ).openConnection();
            // Every policy but never keeps the platform's HTTP caching.
            if (CachePolicy.NEVER.equals( cachePolicy ))
            {
                connection.setUseCaches( false );
                connection.setRequestProperty( "Cache-Control", "no-cache" );
            }

            // This call makes the request. A connection failure throws IOException and is handled
            // in the catch.
            int status = connection.getResponseCode();
            // Every 4xx and 5xx status becomes the JSON error. The status goes into errorCode as
            // is.
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST)
            {
                JSONObject json = new JSONObject();
                json.put( "errorCode", status );
                json.put( "error", connection.getResponseMessage() );
                return json.toString();
            }

            // Writing to ".part" first leaves the existing file untouched until a download
            // completes.
            File partial = new File( file.getPath() + ".part" );
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream( partial ))
            {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read( buffer )) != -1)
                {
                    if (isCancelled())
                        return CANCELLED;
                    out.write( buffer, 0, count );
                }
            }
            // If the rename fails, the previous file stays and the failure is reported as text.
            if (!partial.renameTo( file ))
                throw new IOException( "Could not write " + file );
            return null;
        }
        catch (Exception e)
        {
            // Cancelling can break the I/O with an exception; that is reported as Cancelled, not
            // as an error.
            if (isCancelled())
                return CANCELLED;
            // Not connected: with cacheIfOffline a cached file stands in for the download.
            if (e instanceof IOException && CachePolicy.CACHE_IF_OFFLINE.equals( cachePolicy ) && file.exists())
                return null;
            // The exception's class and message, for example a ConnectException's text.
            return e.toString();
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }

}
