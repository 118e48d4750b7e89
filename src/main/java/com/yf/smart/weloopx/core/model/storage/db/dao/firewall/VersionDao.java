/*
 * Keeps a single version number in row _id 1 of table_harass_version in the root database.
 * setVersion writes that row through insert, and getVersion reads it back, giving 0 when the row
 * is absent.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.firewall;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.yf.lib.util.db.DbUtil;
import com.yf.smart.weloopx.core.model.storage.db.helper.DbUri;

/**
 * The version of the harass list held (0 before the first download).
 */
public class VersionDao {

    private final ContentResolver resolver;
    private final Uri uri;

    public VersionDao(Context context) {
        resolver = context.getContentResolver();
        uri = DbUri.getTableUri("table_harass_version");
    }

    public int getVersion() {
        return DbUtil.query(0,
                () -> resolver.query(uri, new String[]{"version"}, "_id = 1", null, null),
                (cursor, result) -> cursor.moveToFirst() ? cursor.getInt(0) : 0);
    }

    public void setVersion(int version) {
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("version", version);
        // The fixed _id keeps every write on the same row key.
        resolver.insert(uri, values);
    }
}
