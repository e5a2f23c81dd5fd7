/*
 * Process-wide store for rows waiting to be reported: callers insert rows with saveData and the
 * report loop reads them all with queryAll, while rows are deleted after a successful send
 * directly through SQLiteDatabaseHolder. Every public method is synchronized on the single
 * instance, and saveData and queryAll use the holder's database as they find it, so init must have
 * opened it first.
 */
package com.galvafen.gamedata.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 埋点数据的存取（表 CollectData），多个线程共用，方法均同步。
 */
public class CollectDataStore {

    /**
     * The table name is the row class's simple name, "CollectData".
     */
    private static final String TABLE = CollectData.class.getSimpleName();

    private static CollectDataStore instance;

    // One object per row across queries (CollectData keeps identity equality, and the reports keep
    // records in sets between rounds): a row read again is the object read before.
    private Map<Long, CollectData> loaded = new HashMap<>();

    public static synchronized CollectDataStore getInstance() {
        if (instance == null) {
            instance = new CollectDataStore();
        }
        return instance;
    }

    /**
     * Application 未打开数据库时在这里打开。
     */
    public synchronized void init(Activity activity) {
        SQLiteDatabase db = SQLiteDatabaseHolder.getInstance().getDatabase();
        // An open database is reused; only a missing or closed one triggers a fresh init with the
        // application context.
        if (db == null || !db.isOpen()) {
            SQLiteDatabaseHolder.getInstance().init(activity.getApplicationContext());
        }
    }

    public synchronized void saveData(CollectData data) {
        ContentValues values = new ContentValues();
        values.put("dataType", data.getDataType());
        values.put("dataMap", data.getDataMap());
        // SQLiteDatabase.insert returns -1 on failure, and that -1 becomes the row's id.
        long id = SQLiteDatabaseHolder.getInstance().getDatabase().insert(TABLE, null, values);
        data.setId(id);
    }

    public synchronized ArrayList<CollectData> queryAll() {
        ArrayList<CollectData> list = new ArrayList<>();
        Map<Long, CollectData> now = new HashMap<>();
        Cursor cursor = SQLiteDatabaseHolder.getInstance().getDatabase()
                .query(TABLE, new String[]{"id", "dataType", "dataMap"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                // A row whose id was in the previous result gets the same object back, with its
                // type and payload refreshed from the cursor.
                CollectData data = loaded.get(cursor.getLong(0));
                if (data == null) {
                    data = new CollectData();
                    data.setId(cursor.getLong(0));
                }
                now.put(data.getId(), data);
                data.setDataType(cursor.getInt(1));
                data.setDataMap(cursor.getString(2));
                list.add(data);
            }
        } finally {
            cursor.close();
        }
        // Replacing the cache with this round's map drops rows deleted since the last query, so
        // the cache never holds more than the table does.
        loaded = now;
        return list;
    }
}
