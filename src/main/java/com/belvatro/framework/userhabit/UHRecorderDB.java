/*
 * Keeps UHRecorderMem's five maps and persists them to table uh in the plug-in's uh.db, one row
 * per entry with the map index, the key and the value as text. save replaces the whole table with
 * the current maps, load parses rows back into the maps by index, and clear empties both. All
 * three lock the same monitor as the inherited change methods, so none of them interleaves with a
 * change.
 */
package com.belvatro.framework.userhabit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import meri.pluginsdk.PluginContext;

/**
 * 后台进程的记录器，数据存于插件的SQLite数据库，每行为一个条目(type为0..4，对应mapType1..5)
 */
public class UHRecorderDB extends UHRecorderMem {
    static final String DB_NAME = "uh.db";
    static final String TABLE = "uh";

    private final SQLiteDatabase mDb;

    public UHRecorderDB(PluginContext context) {
        mDb = context.getPiInstance().getPiApplicationContext()
                .openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // Creates the table only when it is missing, so rows survive reopening.
        mDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (type INTEGER, k TEXT, v TEXT)");
    }

    @Override
    public synchronized boolean clear(long leaveDays) {
        // Rows are deleted before the maps, so a later load cannot bring back cleared entries.
        mDb.delete(TABLE, null, null);
        return super.clear(leaveDays);
    }

    @Override
    public synchronized boolean save() {
        Map<String, ?>[] maps = maps();
        // The delete and the inserts share one transaction: if an insert throws,
        // setTransactionSuccessful is skipped, endTransaction rolls back, and the previous rows
        // remain.
        mDb.beginTransaction();
        try {
            mDb.delete(TABLE, null, null);
            for (int type = 0; type < maps.length; type++) {
                for (Map.Entry<String, ?> e : maps[type].entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put("type", type);
                    values.put("k", e.getKey());
                    // Every value is stored as text; for example, mapType4's 42L becomes "42", and
                    // load parses it back according to its type.
                    values.put("v", String.valueOf(e.getValue()));
                    mDb.insert(TABLE, null, values);
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    @Override
    public synchronized boolean load() {
        // Rows are merged into the current maps, so a key already in memory is overwritten by its
        // stored value.
        Cursor c = mDb.query(TABLE, new String[] { "type", "k", "v" }, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                String key = c.getString(1), value = c.getString(2);
                // Indexes 0 and 1 parse to Integer, 3 to Long, and 2 stays a string; any other
                // index, 4 included, goes to mapType5. A non-numeric value in a numeric row throws
                // NumberFormatException, and finally still closes the cursor.
                switch (c.getInt(0)) {
                case 0:
                    mapType1.put(key, Integer.valueOf(value));
                    break;
                case 1:
                    mapType2.put(key, Integer.valueOf(value));
                    break;
                case 2:
                    mapType3.put(key, value);
                    break;
                case 3:
                    mapType4.put(key, Long.valueOf(value));
                    break;
                default:
                    mapType5.put(key, value);
                }
            }
        } finally {
            c.close();
        }
        // Reached only after every row was read.
        mIsLoading = false;
        return true;
    }
}
