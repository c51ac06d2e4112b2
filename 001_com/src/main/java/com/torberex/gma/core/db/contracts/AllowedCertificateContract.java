package com.torberex.gma.core.db.contracts;

import android.provider.BaseColumns;

import com.torberex.gma.core.android.Log;

/**
 * Make references to SQLite database table and column names for the name and domain of an allowed certificate.
 * i.e.
 *
 * CREATE TABLE allowed_certificates (_id INTEGER PRIMARY KEY, name TEXT, domain TEXT)
 */
public class AllowedCertificateContract {

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Plain CREATE TABLE fails if the table already exists; run SQL_DELETE_ENTRIES first to
     * recreate it. TEXT_TYPE carries its leading space, giving for example name TEXT,domain TEXT
     * ).
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + AllowedCertificateEntry.TABLE_NAME + " (" +
                    AllowedCertificateEntry._ID + " INTEGER PRIMARY KEY," +
                    AllowedCertificateEntry.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                    AllowedCertificateEntry.COLUMN_NAME_DOMAIN + TEXT_TYPE + " )";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + AllowedCertificateEntry.TABLE_NAME;

    // Default constructor
    public AllowedCertificateContract() {
        Log.v("public AllowedCertificateContract()");
    }

    // Inner class that defines the table of allowed certificates
    public static abstract class AllowedCertificateEntry implements BaseColumns {

        /**
         * The _ID column comes from BaseColumns and serves as the row key.
         */
        public static final String TABLE_NAME = "allowed_certificates";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_DOMAIN = "domain";
    }
}
