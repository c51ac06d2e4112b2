package com.torberex.gma.extension.v1;

/**
 * Something that asks for runtime permissions (through ActivityPermissionsHelper) and hears the
 * answer: first the whole result, then the granted and the denied permissions.
 */
public interface IPermissionsRequester {

    /** The answer to the request, as the system gives it. */
    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    /** These permissions were granted. */
    void onPermissionGranted(int requestCode, String... permissions);

    /** These permissions were denied. */
    void onPermissionDenied(int requestCode, String... permissions);
}
