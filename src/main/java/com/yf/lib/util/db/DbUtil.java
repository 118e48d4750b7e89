package com.yf.lib.util.db;

import android.database.Cursor;

import com.yf.lib.log.Logger;

/**
 * Runs a query: opens the cursor, reads it into the result and closes it. With no cursor (or a
 * failure) the initial result is returned.
 */
public class DbUtil {

    private static final String TAG = "DbUtil";

    @SuppressWarnings("unchecked")
    public static <T> T query(T result, CursorGetter getter, CursorReader reader) {
        Cursor cursor = null;
        try {
            cursor = getter.onGetCursor();
            if (cursor == null) {
                return result;
            }
            return (T) reader.onRead(cursor, result);
        } catch (RuntimeException e) {
            Logger.exception(TAG, e);
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
