/*
 * Reacts when FCM issues a new token. It replaces the stored token for the project id already
 * registered, queues the token as a TOKEN notification and broadcasts, so the app can pick up the
 * change.
 */
package com.torberex.gma.client.fcm;

import com.torberex.gma.core.android.Log;
import com.google.firebase.messaging.FirebaseMessagingService;

public class InstanceIDTokenListenerService extends FirebaseMessagingService
{
    @Override
    public void onNewToken( String s )
    {
        super.onNewToken( s );

        Log.v( "public void onNewToken()" );

        Log.d( "[CLIENT][FCM] FCM token needs to be refreshed" );

        // Only the first row of fcm_registrations is read. With an empty table this is null and
        // the else branch logs.
        final String projectId = FCMUtils.getRegistration( this ).getProjectId();

        if( projectId != null && !projectId.isEmpty() )
            {
                // Deletes every row for the project, including rows with a newer app_version that
                // storeProject's older-or-same filter would keep. This leaves exactly the one row
                // inserted next.
                FCMUtils.removeProject( this, projectId );
                FCMUtils.storeProject( this, s, projectId );
                // The token goes in as the data and the project id as the sender, under push_type
                // 1.
                FCMUtils.storePushNotification( this, FcmNotification.Type.TOKEN.ordinal(), s, projectId );
                FCMUtils.sendNotificationBroadcast( this );
            }
        else
            {
                Log.d( "[CLIENT][FCM] Project id got from FCM registration in the shared preferences is null or empty. This should never happen" );
            }
    }
}
