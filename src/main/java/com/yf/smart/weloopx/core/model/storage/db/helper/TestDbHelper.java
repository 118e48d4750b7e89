/*
 * Opens name plus .db at version 1; both callbacks are empty, so creating or upgrading the file
 * adds nothing to it.
 */
package com.yf.smart.weloopx.core.model.storage.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The provider's test database; no table is declared for it.
 */
public class TestDbHelper extends SQLiteOpenHelper {

    public TestDbHelper(Context context, String name) {
        super(context, name + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
