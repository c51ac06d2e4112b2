/*
 * Requests Android runtime permissions for an activity that also implements
 * IRequestPermissionsHelper, and reports to an IPermissionsRequester. When every permission is
 * already granted, the requester is called back at once with onPermissionResult and then
 * onPermissionGranted. Otherwise the requester is registered with the activity through
 * requestPermission for each permission, and the system dialog is started with the request code,
 * so the later result must be delivered by the activity itself. Overloads without a code use
 * DEFAULT_REQUEST_CODE.
 */
package com.torberex.gma.extension.v1;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class ActivityPermissionsHelper {

    private static final int DEFAULT_REQUEST_CODE = 100;

    public static void askForPermissions( final Activity activity, final String[] arrayOfPermissions, final IPermissionsRequester permissionsRequester ) {
        askForPermissions( activity, arrayOfPermissions, DEFAULT_REQUEST_CODE, permissionsRequester);
    }
    public static void askForPermissions(final Activity activity, final String[] arrayOfPermissions, final int requestCode, final IPermissionsRequester permissionsRequester){
        // Both paths need the activity to double as IRequestPermissionsHelper so the requester can
        // be registered before the system request; any other activity is rejected with
        // UnsupportedOperationException before any permission is checked.
        if ( !(activity instanceof IRequestPermissionsHelper)){
            throw new UnsupportedOperationException( "Activity should implement the interface " + IRequestPermissionsHelper.class.getSimpleName() );
        }

        IRequestPermissionsHelper requestPermissionsHelper = (IRequestPermissionsHelper)activity;
        final int[] arrayOfAllowedGrantResult = new int[arrayOfPermissions.length];
        // Scans in order and stops at the first permission not yet granted; only when the index
        // reaches the last one are all known to be granted. Example: {CAMERA, LOCATION} with only
        // CAMERA granted breaks at index 1 and falls through to request both, the granted one
        // included.
        for ( int i = 0; i<arrayOfPermissions.length; ++i ) {
            if (ContextCompat.checkSelfPermission(activity, arrayOfPermissions[i]) == PackageManager.PERMISSION_GRANTED) {
                arrayOfAllowedGrantResult[i] = PackageManager.PERMISSION_GRANTED;
            }
            else{
                break;
            }
            if (i == arrayOfPermissions.length - 1){
                permissionsRequester.onPermissionResult( requestCode, arrayOfPermissions, arrayOfAllowedGrantResult);
                permissionsRequester.onPermissionGranted( requestCode, arrayOfPermissions );
                return;
            }
        }

        // An empty array skips both the loop and this block, so no callback fires and no request
        // is made at all.
        if ( arrayOfPermissions.length > 0){
            for ( String permission : arrayOfPermissions ){
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale( activity, permission );
                requestPermissionsHelper.requestPermission( permissionsRequester, permission );
            }
            ActivityCompat.requestPermissions(activity, arrayOfPermissions, requestCode );
        }

    }


    public static void askForPermission( final Activity activity, final String permission, final IPermissionsRequester permissionsRequester ) {
        askForPermission( activity, permission, DEFAULT_REQUEST_CODE, permissionsRequester);
    }

    public static void askForPermission( final Activity activity, final String permission, final int requestCode, final IPermissionsRequester permissionsRequester ){
        if ( !(activity instanceof IRequestPermissionsHelper)){
            throw new UnsupportedOperationException( "Activity should implement the interface " + IRequestPermissionsHelper.class.getSimpleName() );
        }

        IRequestPermissionsHelper requestPermissionsHelper = (IRequestPermissionsHelper)activity;
        if ( ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED ) {
            // Whether or not a rationale should be shown, both branches register the requester and
            // request the single permission the same way.
            if (!ActivityCompat.shouldShowRequestPermissionRationale( activity, permission ) ){
                requestPermissionsHelper.requestPermission( permissionsRequester, permission );
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode );
            } else {
                //TODO display a message to explain you why you need this permission
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale( activity, permission );
                requestPermissionsHelper.requestPermission( permissionsRequester, permission );
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode );
            }
        }
        else {
            // Already granted: the result callback gets one PERMISSION_GRANTED here, as the
            // multi-permission path passes one PERMISSION_GRANTED per permission.
            permissionsRequester.onPermissionResult( requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED} );
            permissionsRequester.onPermissionGranted( requestCode, permission );
        }
    }


}
