package com.yf.smart.weloopx.core.model.storage.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One database of YFProvider: its helper is made by reflection with (Context, String name) and the
 * database is opened on first use.
 */
public class DbHandle {

    private final String name;
    private final SQLiteOpenHelper helper;

    public DbHandle(Context context, String dbName, Class<? extends SQLiteOpenHelper> helperClass) {
        this.name = dbName;
        try {
            helper = helperClass.getConstructor(Context.class, String.class).newInstance(context, dbName);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + helperClass.getName(), e);
        }
    }

    public String getName() {
        return name;
    }

    public synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * The provider calls this after every write while query cursors may still be open, so the
     * database stays open; it is closed with the process.
     */
    public void release() {
    }
}
