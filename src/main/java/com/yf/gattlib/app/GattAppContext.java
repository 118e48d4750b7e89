package com.yf.gattlib.app;

import com.yf.gattlib.core.AppCache;
import com.yf.gattlib.storage.PreferenceStore;

/**
 * The same preference store as {@link AppCache}, under the name these callers use.
 */
public class GattAppContext {

    private static final GattAppContext instance = new GattAppContext();

    public static GattAppContext getInstance() {
        return instance;
    }

    public PreferenceStore getPreferences() {
        return AppCache.getInstance().getPreferences();
    }
}
