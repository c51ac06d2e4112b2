/*
 * Keeps a local SQLite database of three tables through Android's SQLiteOpenHelper: one of
 * certificate names and domains, one of push registrations and one of push notifications. The
 * framework calls onCreate on first open, and calls onUpgrade or onDowngrade when the stored
 * version differs. Both version paths rename any legacy gcm_ tables to their fcm_ names, then drop
 * and recreate all three tables, so stored rows are lost.
 */
package com.torberex.gma.core.db.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torberex.gma.core.android.Log;

public class SettingsDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "settings.db";
    /**
     * Changing this number makes SQLiteOpenHelper run onUpgrade or onDowngrade on the next open.
     */
    public static final int DATABASE_VERSION = 1;

    public SettingsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.v("public SettingsDbHelper(context='", context, "')");
    }

    //[SQLITE DATABASE ENTRY POINT]
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v("public void onCreate(db='", db, "')");
        db.execSQL("CREATE TABLE allowed_certificates (_id INTEGER PRIMARY KEY,name TEXT,domain TEXT )");
        db.execSQL("CREATE TABLE fcm_registrations (_id INTEGER PRIMARY KEY,project_id INT,reg_token TEXT,app_version INT )");
        // AUTOINCREMENT keeps notification ids from being reused after deletes, while the other
        // two tables use plain rowid-backed keys.
        db.execSQL("CREATE TABLE fcm_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT,push_type INT,push_from TEXT,push_notif TEXT )");
    }

    private boolean checkGCMDB(SQLiteDatabase db, String tableName) {
        Log.v("private boolean checkGCMDB(db='", db, "', tableName='", tableName, "')");
        boolean ret = false;
        // DISTINCT matters because sqlite_master also holds index and trigger rows whose tbl_name
        // is the table, so a table with two indexes would otherwise give three rows; the name is
        // bound as a parameter.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ret = true;
            }

            cursor.close();
        }

        return ret;
    }

    /**
     * Migrates the GCM registrations/notifications tables to FCM.
     * @param db The database to migrate.
     * @param from Original table name.
     * @param to New table name.
     */
    public void migrateGCMToFCM(SQLiteDatabase db, String from, String to) {
        // The rename runs only when the old table exists, so a database that never had it is left
        // as it is.
        if (checkGCMDB(db, from)) {
            db.execSQL("ALTER TABLE " + from + " RENAME TO " + to);
        }
    }

    //[SQLITE DATABASE ENTRY POINT]
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Update table names
        migrateGCMToFCM(db, "gcm_registrations", "fcm_registrations");
        migrateGCMToFCM(db, "gcm_notifications", "fcm_notifications");

        // Recreate tables
        db.execSQL("DROP TABLE IF EXISTS allowed_certificates");
        db.execSQL("DROP TABLE IF EXISTS fcm_registrations");
        db.execSQL("DROP TABLE IF EXISTS fcm_notifications");
        this.onCreate(db);
    }

    //[SQLITE DATABASE ENTRY POINT]
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades take the same path as upgrades, so a version change in either direction ends
        // with empty, freshly created tables.
        this.onUpgrade(db, oldVersion, newVersion);
    }
}
