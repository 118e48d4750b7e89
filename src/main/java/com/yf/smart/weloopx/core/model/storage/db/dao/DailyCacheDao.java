/*
 * Reads and writes one JSON-encoded DailyCacheEntity per day through the content resolver, on
 * table_daily_cache of the user database. get looks up the row by date and decodes its content
 * column. save encodes the entity and inserts it. Both catch runtime exceptions, log them and
 * report failure as null or false instead of throwing.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.yf.lib.log.Logger;
import com.yf.lib.util.gson.GsonHelper;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.DbUri;

/**
 * The signed-in user's synced days (totals, activity and sleep records, heart rates), one row per
 * yyyy-MM-dd in the user database of YFProvider.
 */
public class DailyCacheDao {

    private static final String TAG = "DailyCacheDao";
    /**
     * Built once at class load; the URI names the user database but carries no user id.
     */
    private static final Uri URI = DbUri.getTableUri("user", "table_daily_cache");
    private final Context context;

    public DailyCacheDao(Context context) {
        this.context = context;
    }

    public DailyCacheEntity get(String happenDate) {
        // try-with-resources closes the cursor on every path, including the early return and a
        // decoding exception.
        try (Cursor c = context.getContentResolver().query(URI, new String[]{"content"},
                "happen_date=?", new String[]{happenDate}, null)) {
            if (c != null && c.moveToFirst()) {
                return GsonHelper.getGson().fromJson(c.getString(0), DailyCacheEntity.class);
            }
        } catch (RuntimeException e) {
            Logger.exception(TAG, e);
        }
        return null;
    }

    public boolean save(String happenDate, DailyCacheEntity entity) {
        ContentValues values = new ContentValues();
        values.put("happen_date", happenDate);
        values.put("content", GsonHelper.getGson().toJson(entity));
        try {
            // A null row URI from insert counts as failure.
            return context.getContentResolver().insert(URI, values) != null;
        } catch (RuntimeException e) {
            Logger.exception(TAG, e);
            return false;
        }
    }
}
