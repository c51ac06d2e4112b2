package com.torberex.gma.client.fcm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.db.helpers.SettingsDbHelper;

import java.util.LinkedList;

/**
 * Static helpers that keep FCM registrations and pushed notifications in the "fcm_registrations"
 * and "fcm_notifications" tables of the settings database. Each method opens its own helper and
 * database handle.
 */
public class FCMUtils
{
    //region Members

    /**
     * FCM Intent extras
     */
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
    public static final String NOTIFICATION_FROM = "NOTIFICATION_FROM";

    /**
     * FCM Intent name
     */
    public static final String NOTIFICATION_ACTION_NAME = "notificationpushed";

    //endregion

    //region Private Methods

    @SuppressWarnings("TypeMayBeWeakened")
    private static int getAppVersion( final Context context )
    {
        try
            {
                // The stored registrations are keyed by versionCode, so a new versionCode makes
                // getRegistrationFromProjectId report that no token is stored. The lookup is for
                // this app's own package, and a failure is rethrown unchecked so callers need no
                // handling.
                return context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode;
            }
        catch( final PackageManager.NameNotFoundException e )
            {
                throw new RuntimeException( "Could not get package name: " + e );
            }
    }

    //endregion

    //region Public Methods

    /**
     * Send a broadcast intent to notify that FCM data was stored
     */
    public static void sendNotificationBroadcast( final Context context )
    {
        Log.v( "public void sendNotificationBroadcast()" );

        // The action string must match the filter the receiver is registered with, or the
        // broadcast is lost.
        final String fcmNotificationIntentFilter = "com.torberex.gma.client.controllers.functioncalls.mobile.RegisterForRemoteNotifications.NOTIFICATION_INTENT_FILTER";

        // The broadcast carries no extras. The data itself stays in the database.
        final Intent broadcastIntent = new Intent( fcmNotificationIntentFilter );
        context.sendBroadcast( broadcastIntent );
    }

    /**
     * Read the first FCM registration stored in the settings database
     *
     * @param context
     * @return the registration, with null values if none is stored
     */
    public static FcmRegistration getRegistration( final Context context )
    {
        final SettingsDbHelper settingsHelper = new SettingsDbHelper( context );
        final SQLiteDatabase db = settingsHelper.getReadableDatabase();

        String projectId = null;
        String applicationId = null;
        int appVersion = 0;

        final String[] selectColumns = new String[]
        {
            "_id",
            "project_id",
            "reg_token",
            "app_version"
        };

        // There is no selection or ordering. With several rows stored, the row returned is
        // whichever the query yields first.
        final Cursor cursor = db.query( "fcm_registrations", selectColumns, null, null,
                                        null, null, null );

        // If the table is empty, the values stay null, null and 0. Callers must check the project
        // id for null.
        if( cursor.moveToFirst() )
            {
                projectId = cursor.getString( cursor.getColumnIndexOrThrow( "project_id" ) );
                applicationId = cursor.getString( cursor.getColumnIndexOrThrow( "reg_token" ) );
                appVersion = cursor.getInt( cursor.getColumnIndexOrThrow( "app_version" ) );
            }

        cursor.close();
        db.close();

        return new FcmRegistration( projectId, applicationId, appVersion );
    }

    /**
     * Get the registration token stored for a project id
     *
     * @param context
     * @param projectID
     * @return the token, or an empty string if none is stored or the app version has changed
     */
    @NonNull
    public static String getRegistrationFromProjectId( final Context context, final String projectID )
    {
        final SettingsDbHelper settingsHelper = new SettingsDbHelper( context );
        final SQLiteDatabase db = settingsHelper.getReadableDatabase();
        String registration_id = null;
        // This sentinel is only compared when a row was actually read.
        int appVersion = Integer.MIN_VALUE;

        final String[] selectColumns = new String[]{"_id", "project_id", "reg_token",
                                                    "app_version"};
        final String whereClause = "project_id = ?";

        final String[] whereArgs = new String[]{projectID};

        final Cursor cursor = db.query( "fcm_registrations", selectColumns, whereClause, whereArgs, null, null, null );
        Log.d( "[CLIENT][FCM] count =", cursor.getCount() );

        // Exactly one row is required. Zero rows, or two rows for the same project, both lead to
        // "" below, so the caller registers again.
        if ( cursor.getCount() == 1 )
            {
                cursor.moveToFirst();

                registration_id = cursor.getString( cursor.getColumnIndexOrThrow( "reg_token" ) );
                appVersion = cursor.getInt( cursor.getColumnIndexOrThrow( "app_version" ) );
            }

        cursor.close();
        db.close();

        // Same FCM token, nothing new to register for the project id
        if( registration_id != null && !registration_id.isEmpty() )
            {
                // App version has changed, we need to register again to get push
                if( appVersion != getAppVersion( context ) )
                    {
                        Log.i( "App version has changed - Register to FCM again" );
                        // A version change returns the same "" as a missing or empty token, so
                        // callers cannot tell these cases apart.
                        registration_id = "";
                    }
            }
        else
            {
                registration_id = ""; // Registration id not found in settings database
                Log.i( "Registration id not found in settings database" );
            }

        return registration_id;
    }

    /**
     * Store a project id and its registration token for the current app version
     *
     * @param context
     * @param registrationToken
     * @param projectId
     */
    public static void storeProject( final Context context, final String registrationToken, final String projectId )
    {
        Log.v( "public void storeProject(registrationToken='", registrationToken, "', projectId='", projectId, "')" );

        // This is stored with the row so that later reads can detect an app upgrade.
        int appVersion = FCMUtils.getAppVersion( context );

        final SettingsDbHelper settingsHelper = new SettingsDbHelper( context );
        final SQLiteDatabase dbWrite = settingsHelper.getWritableDatabase();

        // Rows from an older or the same version match. For example, stored 3 and current 5
        // matches, so that row is deleted. A row with the same version is replaced, so storing
        // twice on one version leaves one row.
        final String whereClause = "project_id = ? AND " +
                                   "app_version <= ?";

        final String[] whereArgs = new String[] { projectId, String.valueOf( appVersion ) };

        // Delete project id from database if it has an older or the same app version: every
        // matching row is deleted.
        int deletedRows = dbWrite.delete( "fcm_registrations",
                                          whereClause, whereArgs );

        if( deletedRows != 0 )
            {
                Log.d( "[CLIENT][FCM] Removing project id '", projectId, "' data with old app version from database" );
            }

        ContentValues values = new ContentValues();
        values.put( "project_id", projectId );   // Project Id
        values.put( "reg_token", registrationToken );  // Registration Token
        values.put( "app_version", appVersion );  // App Version

        // insert returns -1 on failure. A failure only skips the log line and throws nothing.
        final long newRowId = dbWrite.insert( "fcm_registrations", null, values );

        if( newRowId != -1 )
            {
                Log.d( "[CLIENT][FCM] Saving project id '", projectId, "' from database on app version " + appVersion );
            }

        dbWrite.close();
    }

    /**
     * Remove project id in the registration database
     *
     * @param context
     * @param projectId
     */
    public static void removeProject( final Context context, final String projectId )
    {
        Log.v( "public void removeProject(projectId='", projectId, "')" );

        final SettingsDbHelper settingsHelper = new SettingsDbHelper( context );
        final SQLiteDatabase db = settingsHelper.getWritableDatabase();

        // Define 'where' part of query.
        String selection = "project_id = ?";

        String[] selectionArgs =
            {
                projectId
            };

        // This deletes every row for the project, whatever its app version.
        int result = db.delete( "fcm_registrations", selection, selectionArgs );

        if( result != 0 )
            {
                Log.i( "Removing project id '", projectId, "' from database" );
            }

        db.close();
    }

    /**
     * Store a FCM notification in the database
     *
     * @param context
     * @param pushType
     * @param pushNotification
     * @param pushIssuer
     */
    public static void storePushNotification( final Context context, final int pushType, final String pushNotification,
                                              final String pushIssuer )
    {
        Log.v( "public void storePushNotification(type='", pushType, "', pushNotification='", pushNotification,
                "', from='", pushIssuer, "')" );

        final SettingsDbHelper settingsHelper = new SettingsDbHelper( context );
        final SQLiteDatabase dbRead = settingsHelper.getReadableDatabase();
        final SQLiteDatabase dbWrite = settingsHelper.getWritableDatabase();

        final String selectColumns[] =
            {
                "_id",
                "push_type",
                "push_notif",
                "push_from"
            };

        final Cursor cursor = dbRead.query( "fcm_notifications", selectColumns,
                                            null, null, null, null, null );
        cursor.close();

        final ContentValues values = new ContentValues();
        // pushType is a FcmNotification.Type ordinal (0 MESSAGE, 1 TOKEN). cursorToNotif and
        // removeAllPush depend on these values.
        values.put( "push_type", pushType );      // PushType
        values.put( "push_notif", pushNotification ); // Push Notification
        values.put( "push_from", pushIssuer );    // Push Issuer

        final long newRowId = dbWrite.insert( "fcm_notifications", null, values );

        if( newRowId != -1 )
            {
                Log.d( "[CLIENT][FCM] Saving push notification payload '", pushNotification, "' from database on app" );
            }

        dbRead.close();
        dbWrite.close();
    }

    /**
     * Count the push notifications stored in the database
     *
     * @param context
     * @return the number of stored push notifications
     */
    public static long getCountPush( final Context context )
    {
        final SettingsDbHelper settingsHelper = new SettingsDbHelper( context );
        final SQLiteDatabase db = settingsHelper.getReadableDatabase();

        // Rows of both types are counted.
        final long count = DatabaseUtils.queryNumEntries( db, "fcm_notifications" );

        db.close();

        return count;
    }

    public static boolean hasPendingData( final Context context )
    {
        // TOKEN rows count as pending too. removeAllPush keeps them, so this stays true until
        // removePush deletes them.
        return getCountPush( context ) > 0;
    }

    /**
     * Retrieve all pushed notification from the database
     *
     * @param context
     * @return the push Notification list
     */
    @NonNull
    public static LinkedList<FcmNotification> getAllPush( final Context context )
    {
        final LinkedList<FcmNotification> notifications = new LinkedList<>();
        final SettingsDbHelper settingsHelper = new SettingsDbHelper( context );
        final SQLiteDatabase db = settingsHelper.getReadableDatabase();

        final String[] selectColumns =
            {
                "_id",
                "push_type",
                "push_notif",
                "push_from"
            };

        // There is no ordering, so the list follows the order the query yields.
        final Cursor cursor = db.query( "fcm_notifications", selectColumns, null, null, null, null, null );

        // On an empty table, moveToFirst fails and isAfterLast is true, so an empty list is
        // returned.
        cursor.moveToFirst();

        while( !cursor.isAfterLast() )
            {
                notifications.add( cursorToNotif( cursor ) );

                cursor.moveToNext();
            }

        cursor.close();
        db.close();

        return notifications;
    }

    /**
     * Transform a cursor to a Notification object
     *
     * @param cursor
     * @return FCM Notification object
     */
    private static FcmNotification cursorToNotif( final Cursor cursor )
    {
        Log.v( "private FcmNotification cursorToNotif(cursor='", cursor, "')" );

        final FcmNotification notification;

        // The indexes follow the selectColumns order in getAllPush: 1 push_type, 2 push_notif, 3
        // push_from. Any nonzero type becomes TOKEN. The _id in column 0 is not carried over.
        if( cursor.getInt( 1 ) == 0 )
            {
                notification = new FcmNotification( FcmNotification.Type.MESSAGE, cursor.getString( 2 ),
                                                    cursor.getString( 3 ) );
            }
        else
            {
                notification = new FcmNotification( FcmNotification.Type.TOKEN, cursor.getString( 2 ),
                                                    cursor.getString( 3 ) );
            }


        return notification;
    }

    /**
     * Remove all message push notifications from the database
     *
     * @param context
     */
    public static void removeAllPush( final Context context )
    {
        Log.v( "public void removeAllPush()" );

        final SettingsDbHelper settingsHelper = new SettingsDbHelper( context );
        final SQLiteDatabase db = settingsHelper.getWritableDatabase();
        // Only MESSAGE rows (type 0) are removed. TOKEN rows stay until removePush.
        db.delete( "fcm_notifications", "push_type= 0", null );
        db.close();
    }


    /**
     * Deletes one notification row by its _id. If nothing matched, nothing is logged.
     */
    public static void removePush( final Context context, final String pushID )
    {
        Log.v( "public void removePush(pushID='", pushID, "')" );

        final SettingsDbHelper settingsHelper = new SettingsDbHelper( context );
        final SQLiteDatabase db = settingsHelper.getWritableDatabase();

        // Define 'where' part of query.
        String selection = "_id = ?";

        String[] selectionArgs =
            {
                pushID
            };

        int result = db.delete( "fcm_notifications", selection, selectionArgs );

        if( result != 0 )
            {
                Log.i( "Removing push id '", pushID, "' from database" );
            }

        db.close();
    }

    /**
     * Register Broadcast event when push notification arrive
     *
     * @param clientActivity client activity service
     */
    public static void registerBroadcast( final AbstractClientActivity clientActivity )
    {
        Log.v( "public void registerBroadcast(clientActivity='", clientActivity, "')" );

        // The intent's content is ignored. Any broadcast just triggers notifyProcessEvents.
        clientActivity.setFcmBroadcastReceiver( new BroadcastReceiver()
            {
                @Override
                public void onReceive( final Context context, final Intent intent )
                {
                    Log.v( "public void onReceive(context='", context, "', intent='", intent, "')" );
                    clientActivity.getCurrentApplication().notifyProcessEvents();
                }
            } );

        // The receiver must be set before this call so that there is one to register.
        clientActivity.registerFcmReceiver();
    }

    /**
     * Indicates whether a registration is stored for the current app version
     *
     * @param context
     * @return true if a registration exists for the current app version, false otherwise
     */
    public static boolean hasProjectInSharedPreferences( final Context context )
    {
        // The registration check covers any project. It only needs a row whose app_version equals
        // the current one.
        boolean result = false;

        final SettingsDbHelper settingsHelper = new SettingsDbHelper( context );
        final SQLiteDatabase dbRead = settingsHelper.getReadableDatabase();

        // Migrate the Google Cloud Messaging (GCM) tables to the Firebase Cloud Messaging (FCM) tables
        settingsHelper.migrateGCMToFCM( dbRead, "gcm_registrations",
                                        "fcm_registrations" );

        settingsHelper.migrateGCMToFCM( dbRead, "gcm_notifications",
                                        "fcm_notifications" );

        int appVersion = getAppVersion( context );

        final String[] selectColumns = new String[] {"app_version"};

        // This is an exact match. A row stored before an upgrade, e.g. version 4 against current
        // 5, gives false.
        final String whereClause = "app_version = ?";

        final String[] whereArgs = new String[] { String.valueOf( appVersion ) };

        final Cursor cursor = dbRead.query( "fcm_registrations", selectColumns,
                                            whereClause, whereArgs, null, null, null );

        if( cursor.getCount() > 0 )
            {
                result = true;
            }

        cursor.close();
        dbRead.close();

        return result;
    }

    //endregion
}
