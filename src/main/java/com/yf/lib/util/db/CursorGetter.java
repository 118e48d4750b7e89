package com.yf.lib.util.db;

import android.database.Cursor;

/**
 * Opens the cursor a DbUtil query reads.
 */
public interface CursorGetter {

    Cursor onGetCursor();
}
