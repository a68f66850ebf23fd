/*
 * Checks and requests Android runtime permissions against the extension's activity. hasPermission
 * uses ContextCompat's self-check from API level M and the activity's own check below it.
 * hasPermissions and shouldExplainPermissions fold the single-permission answers over an array.
 * requestPermissions hands the array to AuthorisationActivity, which makes the system request and
 * reports the outcome as an event, so its return value says nothing about what was granted.
 */
package com.elsarix.extension.scanner.permissions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.scanner.util.FREUtils;

public class Authorisation
{
    private static final String TAG = Authorisation.class.getSimpleName();


    public Authorisation (IExtensionContext context)
    {
        _extContext = context;
    }




    //--------------------------------------
    // PERMISSION CHECKS
    //--------------------------------------

    public boolean hasPermissions (String[] permissions)
    {
        FREUtils.log( TAG, "hasPermissions()" );

        // Starts true and is cleared by any missing permission. The loop never stops early, so
        // every permission is checked and logged; an empty array yields true.
        boolean hasPermissions = true;
        for (int i=0; i<permissions.length; i++)
        {
            boolean hasPermission = hasPermission( permissions[i] );
            if (!hasPermission)
            {
                hasPermissions = false;
            }
        }
        return hasPermissions;
    }


    public boolean hasPermission (String permission)
    {
        boolean hasPermission = true;
        // Runtime permission checks exist from M onward; earlier grants are checked through the
        // activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if ( ContextCompat.checkSelfPermission( _extContext.getActivity(), permission ) != PackageManager.PERMISSION_GRANTED )
            {
                hasPermission = false;
            }
        }
        else
        {
            if ( _extContext.getActivity().checkCallingOrSelfPermission( permission ) != PackageManager.PERMISSION_GRANTED )
            {
                hasPermission = false;
            }
        }

        FREUtils.log( TAG, "hasPermission( %s )=%s", permission, hasPermission ? "true" : "false" );
        return hasPermission;
    }




    //--------------------------------------
    // AUTHORISATION
    //--------------------------------------

    public boolean requestPermissions (String[] permissions)
    {
        FREUtils.log( TAG, "requestPermissions()" );

        // Below M nothing is launched. True is returned either way, and the real outcome arrives
        // later from AuthorisationActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Intent intent = new Intent( _extContext.getActivity(), AuthorisationActivity.class );
            intent.putExtra( AuthorisationActivity.EXTRA_PERMISSIONS, permissions );

            _extContext.getActivity().startActivity( intent );
        }

        return true;
    }



    public boolean shouldExplainPermissions (String[] permissions)
    {
        FREUtils.log( TAG, "shouldExplainPermissions()" );

        // True if at least one permission needs a rationale; an empty array gives false.
        boolean shouldExplain = false;
        for (int i=0; i<permissions.length; i++)
        {
            boolean shouldExplainThis = shouldExplainPermission( permissions[i] );
            if (shouldExplainThis)
            {
                shouldExplain = true;
            }
        }
        return shouldExplain;
    }


    public boolean shouldExplainPermission (String permission)
    {
        FREUtils.log( TAG, "shouldExplainPermission( %s )", permission );

        // Android's rationale check, made against the extension's activity.
        boolean shouldExplain = ActivityCompat.shouldShowRequestPermissionRationale( _extContext.getActivity(), permission );
        return shouldExplain;
    }


    /**
     * Supplies the activity used for every check and for launching the request screen.
     */
    private IExtensionContext _extContext;

}
