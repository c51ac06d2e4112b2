/*
 * Defines the cache table, whose rows record a file path, a size and a modification timestamp,
 * together with the statement that creates it.
 */
package com.torberex.gma.core.db.contracts;

import android.provider.BaseColumns;

import com.torberex.gma.core.android.Log;

public class URRemoteFglCacheContract {

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INT";
    private static final String COMMA_SEP = ",";
    /**
     * Expands to CREATE TABLE IF NOT EXISTS cache (_id INTEGER PRIMARY KEY,file_path
     * TEXT,file_size INT,file_modification_timestamp INT ). IF NOT EXISTS lets it run again
     * without failing when the table is already there.
     */
    public static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE IF NOT EXISTS " + URRemoteFglCacheEntry.TABLE_NAME + " (" +
            URRemoteFglCacheEntry._ID + " INTEGER PRIMARY KEY," +
            URRemoteFglCacheEntry.COLUMN_NAME_FILE_PATH + TEXT_TYPE + COMMA_SEP +
            URRemoteFglCacheEntry.COLUMN_NAME_FILE_SIZE + INT_TYPE + COMMA_SEP +
            URRemoteFglCacheEntry.COLUMN_NAME_FILE_MODIFICATION_TIMESTAMP + INT_TYPE + " )";

    // Default constructor
    public URRemoteFglCacheContract() {
        Log.v("public FcmRegistrationContract()");
    }

    // Inner class that defines the table of cached files
    public static abstract class URRemoteFglCacheEntry implements BaseColumns {

        public static final String TABLE_NAME = "cache";
        public static final String COLUMN_NAME_FILE_PATH = "file_path";
        public static final String COLUMN_NAME_FILE_SIZE = "file_size";
        /**
         * An INT column has integer affinity, so a timestamp written as a Java long keeps its full
         * 64-bit value.
         */
        public static final String COLUMN_NAME_FILE_MODIFICATION_TIMESTAMP = "file_modification_timestamp";
    }
}
