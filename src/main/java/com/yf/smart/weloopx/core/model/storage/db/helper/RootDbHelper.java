/*
 * Creates the root database file, named name plus .db, with all its tables at version 1. Each
 * statement uses IF NOT EXISTS, so onCreate can run again on an existing file without error.
 * onUpgrade relies on this: it only adds missing tables and never alters or drops existing ones.
 */
package com.yf.smart.weloopx.core.model.storage.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The shared database (root.db): alarms, cities, the crank-call list and the call firewall.
 */
public class RootDbHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public RootDbHelper(Context context, String name) {
        super(context, name + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // alarm_id is UNIQUE, so each alarm id appears once; alarm_repeat is NOT NULL with a
        // default, so inserts may leave it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_alarm(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " alarm_id INTEGER UNIQUE, alarm_hour INTEGER, alarm_min INTEGER, alarm_time TEXT,"
                + " alarm_msg TEXT, alarm_state INTEGER, alarm_repeat TEXT NOT NULL DEFAULT '',"
                + " alarm_is_delete INTEGER, alarm_valid INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_china_city(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT UNIQUE, first_char TEXT, all_char TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_crank_call_list(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " crank_call_amount INTEGER, crank_call_partner_id INTEGER, crank_call_slogan TEXT,"
                + " crank_call_icon TEXT, crank_call_address TEXT, crank_call_lng REAL, crank_call_lat REAL,"
                + " crank_call_tag TEXT, crank_call_name TEXT, crank_call_rating INTEGER, crank_call_photo TEXT,"
                + " crank_call_date INTEGER, crank_call_phone_num TEXT, crank_call_type INTEGER,"
                + " crank_call_from INTEGER, crank_call_is_upload INTEGER)");
        // phone_num is UNIQUE in both number lists, so a number appears at most once per list.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_call_black_list(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " phone_num TEXT UNIQUE, name TEXT, time TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_call_white_list(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " phone_num TEXT UNIQUE, name TEXT, time TEXT)");
        // time is UNIQUE, which makes it the key RecordDao matches on; phone_num may repeat across
        // calls.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_call_record(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " phone_num TEXT, name TEXT, time TEXT UNIQUE, is_handle INTEGER, sign_state INTEGER,"
                + " sign_type INTEGER, connected_state INTEGER)");
        // These are plain INTEGER PRIMARY KEY columns, so callers choose the key: one row per call
        // type, and one version row at _id 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_call_switch(type INTEGER PRIMARY KEY, enabled INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_harass_version(_id INTEGER PRIMARY KEY, version INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
