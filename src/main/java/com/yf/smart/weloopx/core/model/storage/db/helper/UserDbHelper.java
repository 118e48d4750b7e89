/*
 * Creates one user's database file, named name plus .db, at version 1. Every statement uses IF NOT
 * EXISTS and onUpgrade reruns onCreate, so an upgrade only adds missing tables.
 */
package com.yf.smart.weloopx.core.model.storage.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A signed-in user's database: daily calorie and sleep items and motion targets.
 */
public class UserDbHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public UserDbHelper(Context context, String name) {
        super(context, name + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The pair happen_date and date_level is UNIQUE, giving at most one row per date per
        // level; the sleep table follows the same rule.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_calorie_item(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " happen_date TEXT, calorie REAL, sport_goal REAL, distance REAL, step_count INTEGER,"
                + " date_level INTEGER, UNIQUE(happen_date, date_level))");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_sleep_item(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " happen_date TEXT, deep_sleep_time INTEGER, shallow_sleep_time INTEGER, sleep_goal INTEGER,"
                + " sleep_score REAL, wake_time INTEGER, date_level INTEGER, UNIQUE(happen_date, date_level))");
        // At most one target per start date and type.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_motion_target(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " happen_start_date TEXT, happen_end_date TEXT, target_value INTEGER, type INTEGER,"
                + " UNIQUE(happen_start_date, type))");
        // happen_date is the primary key, so there is one cached JSON text per day, the row
        // DailyCacheDao reads and writes.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_daily_cache(happen_date TEXT PRIMARY KEY, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
