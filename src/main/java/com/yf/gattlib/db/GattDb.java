package com.yf.gattlib.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.gattlib.core.ContextHolder;

/**
 * The preferences file that holds the library's small records (white apps, initial state).
 */
final class GattDb {

    private GattDb() {
    }

    static SharedPreferences prefs() {
        return ContextHolder.getInstance().getContext()
                .getSharedPreferences("gattlib_db", Context.MODE_PRIVATE);
    }
}
