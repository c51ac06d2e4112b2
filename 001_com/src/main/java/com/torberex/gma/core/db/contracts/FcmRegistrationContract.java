/*
 * Supplies the table name, the column names, and the create and drop statements for the
 * fcm_registrations table. Each row holds a registration token, with the project id and app
 * version stored as integer columns.
 */
package com.torberex.gma.core.db.contracts;

import android.provider.BaseColumns;

import com.torberex.gma.core.android.Log;

/**
 *
 * Make references to SQLite database table and column names for the FCM registrations.
 *
 * CREATE TABLE fcm_registrations
 *
 */
public class FcmRegistrationContract {

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INT";
    private static final String COMMA_SEP = ",";
    /**
     * Expands to CREATE TABLE fcm_registrations (_id INTEGER PRIMARY KEY,project_id INT,reg_token
     * TEXT,app_version INT ). SQLite gives the INT columns integer affinity.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + FcmRegistrationEntry.TABLE_NAME + " (" +
                    FcmRegistrationEntry._ID + " INTEGER PRIMARY KEY," +
                    FcmRegistrationEntry.COLUMN_NAME_PROJECT_ID + INT_TYPE + COMMA_SEP +
                    FcmRegistrationEntry.COLUMN_NAME_REG_TOKEN + TEXT_TYPE + COMMA_SEP +
                    FcmRegistrationEntry.COLUMN_NAME_APP_VERSION + INT_TYPE + " )";

    /**
     * IF EXISTS lets the drop succeed even when the table was never created.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FcmRegistrationEntry.TABLE_NAME;

    // Default constructor
    public FcmRegistrationContract() {
        Log.v("public FcmRegistrationContract()");
    }

    // Inner class that defines the table of FCM registrations
    public static abstract class FcmRegistrationEntry implements BaseColumns {

        public static final String TABLE_NAME = "fcm_registrations";
        public static final String COLUMN_NAME_PROJECT_ID = "project_id";
        public static final String COLUMN_NAME_REG_TOKEN = "reg_token";
        public static final String COLUMN_NAME_APP_VERSION = "app_version";
    }
}
