/*
 * Stand-in for Firebase (see the README).
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {
    /** The scope of tokens for push messages. */
    public static final String INSTANCE_ID_SCOPE = "FCM";
}
