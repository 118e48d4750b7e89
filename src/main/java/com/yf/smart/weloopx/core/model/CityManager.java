package com.yf.smart.weloopx.core.model;

import com.yf.gattlib.core.AppCache;

/**
 * The weather city: the one the user uses (current) and the one last located.
 */
public class CityManager {

    private static final String KEY_CURRENT_CITY = "KEY_CURRENT_CITY";
    private static final String KEY_LOCATION_CITY = "KEY_LOCATION_CITY";
    private static final CityManager instance = new CityManager();

    public static CityManager getInstance() {
        return instance;
    }

    /** The located city that a change tip names. */
    public String getCityName() {
        return getLocationCity();
    }

    public String getLocationCity() {
        return AppCache.getInstance().getPreferences().getString(KEY_LOCATION_CITY, "");
    }

    public void setLocationCity(String city) {
        AppCache.getInstance().getPreferences().putString(KEY_LOCATION_CITY, city == null ? "" : city);
    }

    public String getCurrentCity() {
        return AppCache.getInstance().getPreferences().getString(KEY_CURRENT_CITY, "");
    }

    public void setCurrentCity(String city) {
        AppCache.getInstance().getPreferences().putString(KEY_CURRENT_CITY, city == null ? "" : city);
    }
}
