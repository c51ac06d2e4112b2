package com.torberex.gma.extension.v1;

/**
 * An activity that asks for permissions on behalf of requesters and hands them the answer.
 */
public interface IRequestPermissionsHelper {

    /** The requester waits for the answer about that permission. */
    void requestPermission(IPermissionsRequester requester, String permission);
}
