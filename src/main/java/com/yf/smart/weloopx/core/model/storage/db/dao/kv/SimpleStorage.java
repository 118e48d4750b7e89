/*
 * Wraps the private SharedPreferences file simple_storage: putString saves a value in the
 * background with apply, and getString returns it, or null when the key was never set.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.kv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small text values kept by key.
 */
public class SimpleStorage {

    private final SharedPreferences prefs;

    public SimpleStorage(Context context) {
        prefs = context.getSharedPreferences("simple_storage", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }
}
