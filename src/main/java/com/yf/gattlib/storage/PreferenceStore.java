/*
 * Wraps one private SharedPreferences file, named when the store is built. Reads return the stored
 * value or the default given. Each write stores a single key through apply, which updates memory
 * at once and saves to disk in the background.
 */
package com.yf.gattlib.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
public class PreferenceStore {

    private final SharedPreferences prefs;

    public PreferenceStore(Context context, String name) {
        // MODE_PRIVATE keeps the file to this app. Stores built with the same name share one file
        // and see each other's writes.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    /**
     * Each put opens its own editor, so several puts are saved as separate applies, not as one
     * atomic batch.
     */
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    /**
     * The only boolean writer is this overload; the value is read back with getBoolean.
     */
    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
