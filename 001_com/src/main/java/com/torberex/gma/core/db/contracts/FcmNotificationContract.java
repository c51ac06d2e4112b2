/*
 * Supplies the table name, the column names, and the create and drop statements for the
 * fcm_notifications table. The class holds only constants, plus a verbose log in its constructor.
 */
package com.torberex.gma.core.db.contracts;

import android.provider.BaseColumns;

import com.torberex.gma.core.android.Log;

/**
 *
 *
 * Make references to SQLite database table and column names for the notification to FCM.
 *
 * CREATE TABLE fcm_notifications
 *
 */
public class FcmNotificationContract {

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INT";
    private static final String COMMA_SEP = ",";
    /**
     * Expands to CREATE TABLE fcm_notifications (_id INTEGER PRIMARY KEY,push_type INT,push_from
     * TEXT,push_notif TEXT ). It fails if the table already exists, so run SQL_DELETE_ENTRIES
     * first when recreating the table.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + FcmNotificationEntry.TABLE_NAME + " (" +
                    FcmNotificationEntry._ID + " INTEGER PRIMARY KEY," +
                    FcmNotificationEntry.COLUMN_NAME_PUSH_TYPE + INT_TYPE + COMMA_SEP +
                    FcmNotificationEntry.COLUMN_NAME_PUSH_FROM + TEXT_TYPE + COMMA_SEP +
                    FcmNotificationEntry.COLUMN_NAME_PUSH_NOTIF + TEXT_TYPE + " )";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FcmNotificationEntry.TABLE_NAME;

    // Default constructor
    public FcmNotificationContract() {
        Log.v("public FcmNotificationContract()");
    }

    // Inner class that defines the table of FCM notifications
    public static abstract class FcmNotificationEntry implements BaseColumns {

        /**
         * _ID is inherited from BaseColumns and names the _id column.
         */
        public static final String TABLE_NAME = "fcm_notifications";
        public static final String COLUMN_NAME_PUSH_TYPE = "push_type";
        public static final String COLUMN_NAME_PUSH_FROM = "push_from";
        public static final String COLUMN_NAME_PUSH_NOTIF = "push_notif";
    }
}
