/*
 * Shared code for the black and white lists: a subclass passes its table name, and every call goes
 * through the content resolver to that table of the root database. Entries are matched by phone
 * number, which the table declares UNIQUE, so contains and remove work on it. readAll maps every
 * row to an IncomingCallRecordEntity, sorted by time text from largest to smallest.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.firewall;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.yf.lib.util.db.DbUtil;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.storage.db.helper.DbUri;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of phone numbers (black or white list) in YFProvider's root database.
 */
class NumberListDao {

    private final ContentResolver resolver;
    private final Uri uri;

    NumberListDao(Context context, String table) {
        resolver = context.getContentResolver();
        uri = DbUri.getTableUri(table);
    }

    public void insert(IncomingCallRecordEntity e) {
        ContentValues values = new ContentValues();
        values.put("phone_num", e.getNumber());
        values.put("name", e.getName());
        // time is stored as the entity's text. readAll orders by comparing these texts, so they
        // sort by time only if all share one format and length.
        values.put("time", e.getTime());
        resolver.insert(uri, values);
    }

    public void remove(String number) {
        resolver.delete(uri, "phone_num = ?", new String[]{number});
    }

    public boolean contains(String number) {
        return DbUtil.query(false,
                () -> resolver.query(uri, new String[]{"phone_num"}, "phone_num = ?", new String[]{number}, null),
                (cursor, result) -> cursor.getCount() > 0);
    }

    List<IncomingCallRecordEntity> readAll() {
        return DbUtil.query(new ArrayList<IncomingCallRecordEntity>(),
                () -> resolver.query(uri, null, null, null, "time desc"),
                (cursor, result) -> {
                    @SuppressWarnings("unchecked")
                    List<IncomingCallRecordEntity> list = (List<IncomingCallRecordEntity>) result;
                    while (cursor.moveToNext()) {
                        IncomingCallRecordEntity e = new IncomingCallRecordEntity(
                                text(cursor, "phone_num"), text(cursor, "time"));
                        e.setName(text(cursor, "name"));
                        list.add(e);
                    }
                    return list;
                });
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column, so
     * callers must query a projection that includes it.
     */
    static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
