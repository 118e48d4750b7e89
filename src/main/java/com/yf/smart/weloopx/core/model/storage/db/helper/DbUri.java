/*
 * Builds and takes apart provider addresses. The static getTableUri methods build content URIs
 * whose first path segment is the database and whose last is the table. An instance wraps a
 * received URI to read those parts back, and its user checks read the current user id from
 * UserManager on each call.
 */
package com.yf.smart.weloopx.core.model.storage.db.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.yf.smart.weloopx.core.model.UserManager;

import java.util.List;

/**
 * A YFProvider address: content://&lt;authority&gt;/&lt;db&gt;/&lt;table&gt;, db being root, user or test.
 */
public class DbUri {

    public static final String AUTHORITY = "com.yf.smart.weloopx.data.YFProvider";

    private final Uri uri;

    public DbUri(Uri uri) {
        this.uri = uri;
    }

    public static Uri getTableUri(String table) {
        return getTableUri("root", table);
    }

    public static Uri getTableUri(String db, String table) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(db).appendPath(table).build();
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Example: a path of /user/table_daily_cache gives "user" here and "table_daily_cache" from
     * getTableName; a URI with no path gives an empty name.
     */
    public String getDbName() {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? "" : segments.get(0);
    }

    public String getTableName() {
        return uri.getLastPathSegment();
    }

    /** A user database needs a signed-in user. */
    public boolean isValidUser() {
        return !TextUtils.isEmpty(UserManager.getInstance().getUserId());
    }

    public String getUserDbName() {
        return "user_" + UserManager.getInstance().getUserId();
    }
}
