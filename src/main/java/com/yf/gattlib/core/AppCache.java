/*
 * Holds the one preference store that every caller shares. getPreferences is synchronized, so two
 * threads asking at the same moment still get the same store.
 */
package com.yf.gattlib.core;

import com.yf.gattlib.storage.PreferenceStore;

/**
 * The app's preferences, one store for every caller.
 */
public class AppCache {

    private static final AppCache instance = new AppCache();
    private PreferenceStore preferences;

    public static AppCache getInstance() {
        return instance;
    }

    public synchronized PreferenceStore getPreferences() {
        if (preferences == null) {
            // The store is created on first use, so GattLib.init must already have set the library
            // context before the first call.
            preferences = new PreferenceStore(ContextHolder.getInstance().getContext(), "gatt_app_prefs");
        }
        return preferences;
    }
}
