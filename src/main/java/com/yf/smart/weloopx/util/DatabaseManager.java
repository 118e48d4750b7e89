/*
 * A process-wide cache of SQLiteDatabase handles keyed by file name. init must run first with the
 * Application, because getInstance returns null before it.
 */
package com.yf.smart.weloopx.util;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's database files by name and keeps them open.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private final Application application;
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();

    private DatabaseManager(Application application) {
        this.application = application;
    }

    /**
     * Later calls keep the first Application.
     */
    public static synchronized void init(Application application) {
        if (instance == null) {
            instance = new DatabaseManager(application);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase(String name) {
        SQLiteDatabase db = databases.get(name);
        // A handle closed elsewhere is reopened and replaces the stale entry; mode 0 is
        // Context.MODE_PRIVATE.
        if (db == null || !db.isOpen()) {
            db = application.openOrCreateDatabase(name, 0, null);
            databases.put(name, db);
        }
        return db;
    }
}
