/*
 * Process-wide singleton around one SQLiteOpenHelper for the SDK database file. init must run
 * before getDatabase or deleteByPrimaryId. When the file is first created, init also creates the
 * CollectData table.
 */
package com.galvafen.sdk.common.database.holder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK database.
 */
public class SQLiteDatabaseHolder {

    private static final String DB_NAME = "galvafen_sdk.db";
    private static final int DB_VERSION = 1;

    private static SQLiteDatabaseHolder mInstance;

    private SQLiteOpenHelper helper;

    public static synchronized SQLiteDatabaseHolder getInstance() {
        if (mInstance == null) {
            mInstance = new SQLiteDatabaseHolder();
        }
        return mInstance;
    }

    /**
     * Opens the database for this context; an earlier one (another Application) is closed.
     */
    public synchronized void init(Context context) {
        // A second init replaces the helper, so the old one is closed first rather than left
        // holding its connection.
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The table is named after a class's simple name, because deleteByPrimaryId
                // derives the table from the Class it is given.
                db.execSQL("CREATE TABLE IF NOT EXISTS CollectData "
                        + "(id INTEGER PRIMARY KEY AUTOINCREMENT, dataType INTEGER, dataMap TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening now makes onCreate run during init rather than on first use.
        helper.getWritableDatabase();
    }

    /**
     * Null until init.
     */
    public synchronized SQLiteDatabase getDatabase() {
        return helper == null ? null : helper.getWritableDatabase();
    }

    /**
     * For example, passing a class named CollectData deletes from the CollectData table.
     * getDatabase is null before init, so this must only be called after init.
     */
    public void deleteByPrimaryId(long id, Class<?> table) {
        getDatabase().delete(table.getSimpleName(), "id = ?", new String[]{String.valueOf(id)});
    }
}
