package com.yf.gattlib.app;

import com.yf.gattlib.core.AppCache;
import com.yf.gattlib.storage.PreferenceStore;

/**
 * The same preference store as {@link AppCache}, under the name these callers use.
 */
public class GattApp {

    private static final GattApp instance = new GattApp();

    public static GattApp getInstance() {
        return instance;
    }

    public PreferenceStore getPreferences() {
        return AppCache.getInstance().getPreferences();
    }

    public PreferenceStore getPrefs() {
        return getPreferences();
    }
}
