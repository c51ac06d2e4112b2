/*
 * Stand-in for Firebase (see the README): the app's Firebase configuration, read from the string
 * resources google_app_id and gcm_defaultSenderId when the app starts (FirebaseInitProvider).
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    /** The default app, or null when the app has no Firebase configuration. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        String appId = string(context, "google_app_id");
        String senderId = string(context, "gcm_defaultSenderId");
        if (appId != null && senderId != null) {
            instance = new FirebaseApp(new FirebaseOptions(appId, senderId));
        }
        return instance;
    }

    private static String string(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
