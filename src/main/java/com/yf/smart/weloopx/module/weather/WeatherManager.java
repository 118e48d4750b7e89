/*
 * Stores how the weather city was set as the enum name in the app's preference store, while the
 * city name itself lives in CityManager; getCityInfo joins the two, and setCity writes both.
 */
package com.yf.smart.weloopx.module.weather;

import com.yf.gattlib.core.AppCache;
import com.yf.gattlib.storage.PreferenceStore;
import com.yf.smart.weloopx.core.model.CityManager;

/**
 * The weather city: chosen by the user (CHOICE) or located (GPS, the default).
 */
public class WeatherManager {

    public enum CityType {
        CHOICE, GPS
    }

    /** The weather city's name and how it was set. */
    public static class CityInfo {
        private final CityType cityType;
        private final String cityName;

        CityInfo(CityType cityType, String cityName) {
            this.cityType = cityType;
            this.cityName = cityName;
        }

        public CityType getCityType() {
            return cityType;
        }

        public String getCityName() {
            return cityName;
        }
    }

    private static final String KEY_CITY_TYPE = "KEY_WEATHER_CITY_TYPE";
    /**
     * Created eagerly; it holds no state of its own, as each call reads or writes the shared
     * preference store.
     */
    private static final WeatherManager instance = new WeatherManager();

    public static WeatherManager getInstance() {
        return instance;
    }

    private PreferenceStore prefs() {
        return AppCache.getInstance().getPreferences();
    }

    public CityInfo getCityInfo() {
        // Only the stored text "CHOICE" reads as CHOICE; a missing key or any other text gives
        // GPS.
        CityType type = CityType.CHOICE.name().equals(prefs().getString(KEY_CITY_TYPE, "")) ? CityType.CHOICE : CityType.GPS;
        return new CityInfo(type, CityManager.getInstance().getCurrentCity());
    }

    public void setCityType(CityType type) {
        prefs().putString(KEY_CITY_TYPE, type.name());
    }

    /** Makes name the weather city, set the way type says. */
    public void setCity(CityType type, String name) {
        setCityType(type);
        CityManager.getInstance().setCurrentCity(name);
        // A located city is also recorded as CityManager's location city, while a chosen city
        // leaves the location city untouched.
        if (type == CityType.GPS) {
            CityManager.getInstance().setLocationCity(name);
        }
    }
}
