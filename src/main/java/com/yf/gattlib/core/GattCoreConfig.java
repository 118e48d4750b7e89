package com.yf.gattlib.core;

import android.content.Context;

import com.yf.gattlib.storage.PreferenceStore;

/**
 * The library's context and the app's one preference store, under the name these callers import.
 */
public class GattCoreConfig {

    private static final GattCoreConfig instance = new GattCoreConfig();

    public static GattCoreConfig getInstance() {
        return instance;
    }

    public PreferenceStore getPreferences() {
        return AppCache.getInstance().getPreferences();
    }

    public Context getContext() {
        return ContextHolder.getInstance().getContext();
    }
}
