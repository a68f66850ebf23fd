/*
 * Short-lived activity that makes one runtime permission request and reports the combined result.
 * onCreate reads the permission array from the launching intent and takes the extension context
 * from ScannerExtension.context, and onStart issues the request. onRequestPermissionsResult folds
 * the grant results into one status, dispatches it as an AuthorisationEvent.CHANGED JSON message,
 * then finishes.
 */
package com.elsarix.extension.scanner.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.scanner.ScannerExtension;
import com.elsarix.extension.scanner.permissions.events.AuthorisationEvent;
import com.elsarix.extension.scanner.util.FREUtils;

public class AuthorisationActivity extends Activity
{
    private static final String TAG = AuthorisationActivity.class.getSimpleName();


    public static final String EXTRA_PERMISSIONS = "extra_permissions";



    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Expects the launching intent to carry EXTRA_PERMISSIONS, as set by
        // Authorisation.requestPermissions.
        Bundle bundle = getIntent().getExtras();
        _permissions = bundle.getStringArray( EXTRA_PERMISSIONS );

        _extContext = ScannerExtension.context;
    }


    @Override
    protected void onStart()
    {
        super.onStart();

        // PERMISSIONS_REQUEST tags this request so the result handler can recognise it.
        ActivityCompat.requestPermissions( this, _permissions, PERMISSIONS_REQUEST );
    }




    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        FREUtils.log( TAG, "onRequestPermissionsResult( %d, %s, %s )", requestCode, "", "" );

        // Starts AUTHORISED and is downgraded by each refusal. A refusal with a rationale gives
        // SHOULD_EXPLAIN unless DENIED is already set, and DENIED never reverts. For example,
        // refused-with-rationale then refused-without gives DENIED, and the reverse order also
        // stays DENIED. Empty arrays leave AUTHORISED.
        String status = AuthorisationStatus.AUTHORISED;
        for (int i=0; i<permissions.length; i++)
        {
            FREUtils.log( TAG, "%s=%d", permissions[i], grantResults[i] );
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
                if (!status.equals( AuthorisationStatus.DENIED ) && ActivityCompat.shouldShowRequestPermissionRationale( this, permissions[i] ))
                {
                    status = AuthorisationStatus.SHOULD_EXPLAIN;
                }
                else
                {
                    status = AuthorisationStatus.DENIED;
                }
            }
        }

        // Only this activity's own request code is dispatched, and only when a context was
        // available at creation; finish runs regardless.
        if (PERMISSIONS_REQUEST == requestCode && _extContext != null)
        {
            _extContext.dispatchEvent( AuthorisationEvent.CHANGED, AuthorisationEvent.formatForEvent( status ) );
        }

        finish();
    }


    //--------------------------------------
    // VARIABLES
    //--------------------------------------

    private String[]  _permissions;

    /**
     * Read from the static ScannerExtension.context, so it can be null, which the dispatch check
     * guards against.
     */
    private IExtensionContext _extContext;


    //--------------------------------------
    // CONSTANTS
    //--------------------------------------

    private static final int PERMISSIONS_REQUEST = 11;

}
