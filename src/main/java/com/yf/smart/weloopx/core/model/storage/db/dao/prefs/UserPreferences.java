/*
 * Gives each user id its own private SharedPreferences file, named user_prefs_ plus the id.
 * getInstance makes a new wrapper on every call, but Android returns the same SharedPreferences
 * object for the same file name.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences kept per user id.
 */
public class UserPreferences {

    private final SharedPreferences prefs;

    private UserPreferences(Context context, String uid) {
        // A null uid maps to the same file as an empty uid: user_prefs_ with no suffix.
        prefs = context.getSharedPreferences("user_prefs_" + (uid == null ? "" : uid), Context.MODE_PRIVATE);
    }

    public static UserPreferences getInstance(Context context, String uid) {
        return new UserPreferences(context, uid);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    /** The stored text, or "" when there is none. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
