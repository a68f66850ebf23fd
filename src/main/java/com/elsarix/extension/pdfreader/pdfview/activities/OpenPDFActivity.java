/*
 * Each start reads the path and view identifier from the intent, gets a content URI for the file
 * under the provider's own authority, and starts an ACTION_VIEW intent typed application/pdf. Any
 * failure, including no app able to handle the intent, goes to Errors.handleException. The
 * activity finishes in onCreate on both paths, so it shows nothing of its own.
 */
package com.elsarix.extension.pdfreader.pdfview.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elsarix.extension.pdfreader.content.FileProvider;
import com.elsarix.extension.pdfreader.utils.Errors;
import com.elsarix.extension.pdfreader.utils.Logger;

import java.io.File;

/**
 * Hands the PDF in the "filepath" extra to another app, through a content URI with read
 * permission, where the view is unsupported; then finishes.
 */
public class OpenPDFActivity extends Activity
{

    public static final String TAG = OpenPDFActivity.class.getSimpleName();


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        String filepath = getIntent().getStringExtra( "filepath" );
        // Defaults to -1 when the extra is absent; it is only logged.
        int identifier  = getIntent().getIntExtra( "identifier", -1 );
        Logger.d( TAG, "onCreate(): view %d, %s", identifier, filepath );

        try
        {
            // A missing filepath extra gives null, and new File(null) throws a
            // NullPointerException, which the catch below reports.
            Uri uri = FileProvider.getUriForFile( this, FileProvider.authority( this ), new File( filepath ) );

            Intent intent = new Intent( Intent.ACTION_VIEW );
            intent.setDataAndType( uri, "application/pdf" );
            // Lets the receiving app read the content URI without any storage permission of its
            // own.
            intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
            startActivity( intent );
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }

        // Reached after both the success and failure paths.
        finish();
    }

}
