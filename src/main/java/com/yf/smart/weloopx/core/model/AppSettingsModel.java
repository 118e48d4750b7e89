package com.yf.smart.weloopx.core.model;

import com.yf.gattlib.core.AppCache;

import java.util.Observable;
import java.util.Observer;

/**
 * App-wide settings kept for the bound watch; observers hear of changes to the daily data.
 */
public class AppSettingsModel extends Observable {

    private static final String KEY_RESOURCE_UPDATE_NEEDED = "KEY_RESOURCE_UPDATE_NEEDED";
    private static final AppSettingsModel instance = new AppSettingsModel();

    public static AppSettingsModel getInstance() {
        return instance;
    }

    public void registerObserver(Observer observer) {
        addObserver(observer);
    }

    public void unregisterObserver(Observer observer) {
        deleteObserver(observer);
    }

    /** True while the watch's fonts/resources need restoring from the phone. */
    public boolean isResourceUpdateNeeded() {
        return AppCache.getInstance().getPreferences().getBoolean(KEY_RESOURCE_UPDATE_NEEDED, false);
    }

    public void setResourceUpdateNeeded(boolean needed) {
        AppCache.getInstance().getPreferences().put(KEY_RESOURCE_UPDATE_NEEDED, needed);
    }
}
