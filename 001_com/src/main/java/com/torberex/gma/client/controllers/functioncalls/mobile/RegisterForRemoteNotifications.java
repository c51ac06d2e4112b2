/*
 * Obtains a Firebase Cloud Messaging registration token for the app and returns it. invoke first
 * checks Google Play services, then reads the sender id of the default FirebaseApp as the project
 * id and asks FCMUtils for a registration stored under it. Depending on that lookup it either
 * returns the stored value at once or calls registerToFCMInBackground, which fetches a token off
 * the calling thread and then stores it. Both success paths call FCMUtils.registerBroadcast before
 * returning a value; the failure paths shown here end in raiseError.
 */
package com.torberex.gma.client.controllers.functioncalls.mobile;

import android.os.AsyncTask;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.fcm.FCMUtils;
import com.torberex.gma.core.android.AsyncTasksFactory;
import com.torberex.gma.core.android.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class RegisterForRemoteNotifications extends AbstractFunctionCall {
    public static final String NOTIFICATION_INTENT_FILTER = "com.torberex.gma.client.controllers.functioncalls.mobile.RegisterForRemoteNotifications.NOTIFICATION_INTENT_FILTER";
    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    public void invoke(Object[] arguments) throws RuntimeException {
        Log.v("public void invoke(args='", arguments, "')");

        // Ignore arguments
        if (arguments.length >= 1) {
            // Only a message, not an error.
            Log.d("[CLIENT][CONTROLLER] <sender-id> is deprecated. You don't need to use it anymore. Call registerForRemoteNotification without any arguments.");
        }

        // The cast requires the current activity to be an AbstractClientActivity, the type that
        // checkPlayServices, the FCMUtils calls and the background registration take.
        final AbstractClientActivity clientActivity = (AbstractClientActivity) this.getCurrentActivity();

        if (checkPlayServices(clientActivity)) {
            // The try wraps the Firebase lookups: FirebaseApp.getInstance throws
            // IllegalStateException when no default app was initialised, and that or any other
            // exception here is reported with the same google-services.json message.
            try {
                FirebaseApp app = FirebaseApp.getInstance();
                if (app != null) {
                    // The GCM sender id from the app options is the project id, used both as the
                    // key for stored registrations and as the entity when a new token is
                    // requested.
                    String projectId = app.getOptions().getGcmSenderId();
                    String registrationFromProjectId = FCMUtils.getRegistrationFromProjectId(clientActivity, projectId);

                    // Check if we have to ask FCM for a new token or if we have one
                    if (registrationFromProjectId == null || !registrationFromProjectId.isEmpty()) {
                        Log.i("Got registration ID from shared preferences");
                        Log.d("[CLIENT][CONTROLLER] Registration ID: '", registrationFromProjectId, "'");

                        // Same registerBroadcast call as after a freshly fetched token, so the
                        // stored and fresh paths both make it before returning.
                        FCMUtils.registerBroadcast(clientActivity);
                        returnValues(registrationFromProjectId);
                    } else {
                        // invoke returns straight away here; the token or the error is delivered
                        // later from onPostExecute.
                        registerToFCMInBackground(clientActivity, projectId);
                    }
                } else {
                    raiseError("No valid Google Play Services project id found. You may have forgotten to add your google-services.json file inside your app before build it.");
                }
            } catch (Exception e) {
                Log.e(e.getMessage());
                raiseError("No valid Google Play Services project id found. You may have forgotten to add your google-services.json file inside your app before build it.");
            }
        } else {
            raiseError("No valid Google Play Services APK found");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices(AbstractClientActivity activity) {
        Log.v("private boolean checkPlayServices(activity='", activity, "')");
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS fails the check, even when a dialog is shown, so the
        // caller gets raiseError now and a problem the user resolves only helps a later invoke.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.e("[CLIENT][CONTROLLER] This device is not supported");
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the application with FCM servers asynchronously.
     * <p>
     * Stores the registration token for the project through FCMUtils.
     */
    private void registerToFCMInBackground(final AbstractClientActivity clientActivity, final String projectId) {
        Log.v("private void registerToFCMInBackground(clientActivity='", clientActivity, "', projectId='", projectId, "')");
        AsyncTasksFactory.createAndExecute(new AsyncTasksFactory.Callback<String, String>() {
            @Override
            public String doInBackground(AsyncTask task, String... params) {
                Log.v("public String doInBackground(params='", params, "')");
                String registrationToken = null;
                Log.i("Registering to FCM");
                try {
                    // getToken blocks on network I/O, which is why it runs in doInBackground; an
                    // IOException leaves the token null.
                    registrationToken = FirebaseInstanceId.getInstance().getToken(projectId, FirebaseMessaging.INSTANCE_ID_SCOPE);
                    Log.i("Device registered");
                    Log.d("[CLIENT][CONTROLLER] Registration ID is '", registrationToken, "'");
                } catch (IOException ex) {
                    Log.e(ex.getMessage());
                }
                return registrationToken;
            }

            @Override
            public void onPostExecute(String registrationToken) {
                Log.v("public void onPostExecute(registrationToken='", registrationToken, "')");
                // A null token, whether from an IOException or returned by getToken, becomes an
                // error and nothing is stored.
                if (registrationToken == null) {
                    raiseError("Something went wrong when trying to register the device to FCM");
                } else {
                    FCMUtils.registerBroadcast(clientActivity);
                    // The token is stored with the same projectId that invoke passes to
                    // getRegistrationFromProjectId.
                    FCMUtils.storeProject(clientActivity, registrationToken, projectId);
                    returnValues(registrationToken);
                }
            }
        }, new String[0]);
    }

}
