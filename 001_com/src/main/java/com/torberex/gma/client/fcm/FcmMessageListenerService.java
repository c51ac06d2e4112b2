/*
 * Handles each incoming FCM message in two stages. First, the data map becomes JSON text. That
 * text is stored as a MESSAGE row through FCMUtils.storePushNotification, and a broadcast
 * announces it, so the row is in the table before any receiver looks. Second, if the payload
 * carries a genero_notification entry, its value is parsed as a nested JSON object. A system
 * notification is then built from its title, content and icon, with resource defaults for any part
 * that is missing. Tapping the notification opens Startup. Any parse failure skips only the second
 * stage.
 */
package com.torberex.gma.client.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.StringHelper;
import com.torberex.gma.monitor.Startup;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmMessageListenerService extends FirebaseMessagingService
{
    /**
     * Every message is posted under this one id, so a new notification replaces the one still
     * shown instead of stacking beside it.
     */
    static final int NOTIFICATION_ID = 3000;
    /**
     * The value under this key is parsed a second time as its own JSON object, which supplies the
     * title, content and icon keys below.
     */
    static final String GENERO_NOTIFICATION = "genero_notification";
    static final String NOTIFICATION_ICON = "icon";
    static final String NOTIFICATION_TITLE = "title";
    static final String NOTIFICATION_CONTENT = "content";

    /**
     * Used only on Android 8 and later, where the channel is created once on first use. Later
     * changes to the channel settings below won't reach devices that already have it.
     */
    private static final String CHANNEL_ID = "GMA_FCM_CHANNEL_1";
    private static final String CHANNEL_NAME = "GMA FCM channel";

    @Override
    public void onMessageReceived( final RemoteMessage remoteMessage )
    {
        Log.v( "public void onMessageReceived(remoteMessage='", remoteMessage, "')" );

        // The sender is stored as push_from and later returned by
        // FcmNotification.getNotificationFrom.
        final String from = remoteMessage.getFrom();
        final Map<String, String> fcmData = remoteMessage.getData();

        Log.d( "[CLIENT][FCM] FCM from: " + from );
        Log.d( "[CLIENT][FCM] FCM data: " + fcmData.toString() );

        final String jsonData = StringHelper.dataToJson( fcmData );

        Log.d( "[CLIENT][FCM] FCM data to JSON string: ", jsonData );

        // MESSAGE has ordinal 0. That matches FCMUtils.cursorToNotif, which maps push_type 0 back
        // to MESSAGE, and removeAllPush, which deletes only rows with push_type 0.
        FCMUtils.storePushNotification( this, FcmNotification.Type.MESSAGE.ordinal(), jsonData, from );

        // Sent after the insert so a receiver that reads the table already finds the new row.
        FCMUtils.sendNotificationBroadcast( this );

        final JSONObject json;
        try
            {
                json = new JSONObject( jsonData );
            }
        catch( final JSONException e )
            {
                Log.e( "[CLIENT][FCM] Couldn't parse json data got from the notification: ", e );
                // By this point the row is stored and the broadcast is sent, so returning here
                // drops only the graphical notification.
                return;
            }

        // Without this key the message is only stored and broadcast, and no system notification
        // appears.
        if ( json.has( GENERO_NOTIFICATION ) )
            {
                try
                    {
                        final String genero_notification = json.getString( GENERO_NOTIFICATION );
                        // The value must be JSON object text. Otherwise this throws, the catch at
                        // the bottom logs it, and nothing is shown.
                        final JSONObject genero = new JSONObject( genero_notification );

                        // Pick values for the graphical notification
                        String title = null;
                        String content = null;
                        int iconID = 0;
                        Bitmap largeIcon = null;

                        if( genero.has( NOTIFICATION_TITLE ) )
                            {
                                title = genero.getString( NOTIFICATION_TITLE );
                            }

                        if( genero.has( NOTIFICATION_CONTENT ) )
                            {
                                content = genero.getString( NOTIFICATION_CONTENT );
                            }

                        if( genero.has( NOTIFICATION_ICON ) )
                            {
                                // A result above zero is taken as a found drawable, and only then
                                // is that drawable also decoded as the large icon.
                                iconID = ActivityHelper.getDrawableItentifier( this, genero.getString( NOTIFICATION_ICON ) );

                                if( iconID > 0 )
                                    {
                                        largeIcon = BitmapFactory.decodeResource( getResources(), iconID );
                                    }
                            }

                        // Set default values if some are not set in the JSON data
                        if( title == null )
                            {
                                title = getResources().getString( R.string.fcm_notification_title );
                            }

                        if( content == null )
                            {
                                content = getResources().getString( R.string.fcm_notification_content );
                            }

                        // Example: if the icon key names a drawable that is found, both icons come
                        // from it. If the key is absent or the lookup gives 0, the small icon
                        // falls back to the status icon and the large icon to the package icon.
                        if( iconID == 0 )
                            {
                                iconID = R.drawable.deploy_package_status_icon;
                                }
                        
                        if ( largeIcon == null )
                        {
                            largeIcon = BitmapFactory.decodeResource( getResources(), R.drawable.deploy_package_icon );
                        }

                        // Create notification
                        final NotificationManager notificationManager =  (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
                        // If the service is unavailable, nothing is posted and no error is logged.
                        // The stored row still stands.
                        if( notificationManager != null )
                            {
                                // Channels exist only from API 26. The null check creates the
                                // channel on the first message only and reuses it afterwards.
                                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel( CHANNEL_ID ) == null )
                                    {
                                        final NotificationChannel notificationChannel = new NotificationChannel( CHANNEL_ID,
                                                                                                                 CHANNEL_NAME,
                                                                                                                 NotificationManager.IMPORTANCE_HIGH );
                                        notificationChannel.enableLights( true );
                                        // Context.getColor needs API 23, which this branch already
                                        // guarantees.
                                        notificationChannel.setLightColor( getColor(R.color.primary ) );
                                        notificationChannel.enableVibration( true );
                                        notificationChannel.setShowBadge( true );

                                        notificationManager.createNotificationChannel( notificationChannel );
                                    }

                                // On versions before API 26, NotificationCompat ignores the
                                // channel id.
                                final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( this,  CHANNEL_ID );
                                notificationBuilder.setSmallIcon( iconID );
                                notificationBuilder.setLargeIcon( largeIcon );
                                notificationBuilder.setContentTitle( title );
                                notificationBuilder.setContentText( content );

                                // Removes the notification from the shade when the user taps it.
                                notificationBuilder.setAutoCancel( true );

                                final Intent startup = new Intent( this, Startup.class );
    
                                // With request code 0 and FLAG_UPDATE_CURRENT, each message reuses
                                // the same PendingIntent and replaces its extras instead of
                                // creating a new one.
                                final PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, startup,
                                                                                               PendingIntent.FLAG_UPDATE_CURRENT );
                                notificationBuilder.setContentIntent( pendingIntent );

                                notificationManager.notify( NOTIFICATION_ID, notificationBuilder.build() );
                            }
                    }
                catch( JSONException e )
                    {
                        // Reached when the nested value or one of its fields can't be read as a
                        // string. Only the visual part is lost.
                        Log.e( "[CLIENT][FCM] Couldn't create graphical Android notification: ", e );
                    }
            }
    }
}
