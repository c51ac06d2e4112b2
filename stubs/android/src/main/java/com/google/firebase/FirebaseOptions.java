/*
 * Stand-in for Firebase (see the README): the app's Firebase identifiers.
 */
package com.google.firebase;

public class FirebaseOptions {
    private final String applicationId;
    private final String gcmSenderId;

    FirebaseOptions(String applicationId, String gcmSenderId) {
        this.applicationId = applicationId;
        this.gcmSenderId = gcmSenderId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }
}
