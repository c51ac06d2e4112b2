/*
 * Immutable record of one stored push notification: its type, its data text and its sender.
 * FCMUtils.cursorToNotif builds one per row of fcm_notifications, and toJson renders it as an
 * object with type, data and from keys.
 */
package com.torberex.gma.client.fcm;

import android.support.annotation.NonNull;

import com.torberex.gma.core.android.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmNotification
{
    //region Members

    private final Type mNotificationType;
    private final String mNotificationData;
    private final String mNotificationFrom;

    //endregion

    //region Type

    public enum Type
    {
        /**
         * Ordinals are persisted as push_type, with MESSAGE as 0 and TOKEN as 1. Reordering these
         * constants would change how existing rows are read back.
         */
        MESSAGE,
        TOKEN
    }

    //endregion

    //region Constructors

    public FcmNotification( final Type type, final String data, final String from )
    {
        Log.v( "public FcmNotification(type='", type, "', data='", data, "', from='", from, "')" );

        mNotificationType = type;
        mNotificationData = data;
        mNotificationFrom = from;
    }

    //endregion

    //region Getters

    public Type getNotificationType()
    {
        return mNotificationType;
    }

    public String getNotificationData()
    {
        return mNotificationData;
    }

    public String getNotificationFrom()
    {
        return mNotificationFrom;
    }

    //endregion

    @NonNull
    public JSONObject toJson()
    {
        Log.v( "public JSONObject toJson()" );

        final JSONObject out = new JSONObject();
        try
            {
                // Locale.US keeps the lowercasing independent of the device locale, so TOKEN
                // always becomes "token".
                out.put( "type", getNotificationType().name().toLowerCase( Locale.US ) );
                // If data or from is null, org.json's put removes that key instead of storing
                // null, so the key is simply absent.
                out.put( "data", getNotificationData() );
                out.put( "from", getNotificationFrom() );
            }
        catch( final JSONException e )
            {
                Log.e( e );
            }

        // Never null. If a put failed, the object holds only the keys added before the failure.
        return out;
    }
}
