package com.yf.lib.util.db;

import android.database.Cursor;
import android.support.annotation.NonNull;

/**
 * Reads a query's cursor into the result object it is given, and returns the result.
 */
public interface CursorReader {

    Object onRead(@NonNull Cursor cursor, Object result);
}
