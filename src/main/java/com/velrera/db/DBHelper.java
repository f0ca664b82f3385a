package com.velrera.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Process-wide single helper, so every caller shares one SQLiteOpenHelper for the "bliss"
 * database.
 */
public class DBHelper extends SQLiteOpenHelper implements DBConstant {

    private static DBHelper helper = null;

    /**
     * Only the Context of the first call is used. Later arguments are ignored once the helper
     * exists.
     */
    public static DBHelper getInstance(Context context) {
        if (helper == null) {
            helper = new DBHelper(context);
        }
        return helper;
    }

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creating the User Profile Table
        db.execSQL(CT_USER_PROFILE);
        // Creating Likes Table
        db.execSQL(CT_LIKES);
        // Creating the User Likes Table
        db.execSQL(CT_USER_LIKES);
        // Creating the Events Table
        db.execSQL(CT_EVENT);
        // Creating the Matched Profile Table
        db.execSQL(CT_MATCHED_USER_PROFILE);
        // Creation of the Sync Table
        db.execSQL(CT_SYNC);
        // Creating the Table for Interest Likes
        db.execSQL(CT_LI_USER_LIKES);
        // Creating the Table for Common Events
        db.execSQL(CT_COMMON_EVENTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every DROP lacks IF EXISTS, so each listed table must exist in all older versions.
        // Otherwise execSQL throws and the upgrade stops.
        db.execSQL("DROP TABLE "+ TABLE_USER_BIO);
        db.execSQL("DROP TABLE "+ TABLE_USER_LIKES);
        db.execSQL("DROP TABLE "+ TABLE_LIKES);
        db.execSQL("DROP TABLE "+ TABLE_EVENTS);
        db.execSQL("DROP TABLE "+ TABLE_MATCHED_PROFILE);
        db.execSQL("DROP TABLE "+ TABLE_SYNC_STATUS);
        db.execSQL("DROP TABLE "+ TABLE_INTEREST_LIKES);
        db.execSQL("DROP TABLE "+ TABLE_COMMON_EVENTS);
        onCreate(db);

    }
}
