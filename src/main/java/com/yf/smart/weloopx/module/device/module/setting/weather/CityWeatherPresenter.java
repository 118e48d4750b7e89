/*
 * Backs the weather-city page. It keeps a city table that is seeded from a bundled text asset when
 * empty, answers full-list and prefix searches through the attached CityWeatherView, and stores up
 * to three recent cities as one comma-joined preference string. It also passes the auto-location
 * switch and the chosen city on to WeatherManager. Call attachView before loadCityList or
 * searchCity, since both skip their callback while no view is attached. All work runs on the
 * calling thread.
 */
package com.yf.smart.weloopx.module.device.module.setting.weather;

import android.content.Context;
import android.text.TextUtils;

import com.yf.gattlib.core.AppCache;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.entity.address.ChinaCityEntity;
import com.yf.smart.weloopx.core.model.storage.db.dao.ChinaCityDao;
import com.yf.smart.weloopx.module.weather.WeatherManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The weather-city page's work: the city table (filled from the app's china_cities.txt asset on
 * first use), search, the three recent cities, auto-location and the chosen city.
 */
public class CityWeatherPresenter {

    private static final String TAG = "CityWeatherPresenter";
    static final String CITY_ASSET = "china_cities.txt";
    private static final String KEY_HISTORY = "KEY_WEATHER_HISTORY_CITIES";
    /**
     * Cap on the number of recent cities that addHistoryCity keeps.
     */
    private static final int HISTORY_SIZE = 3;

    private final Context context = WeLoopApplication.getAppContext();
    private final ChinaCityDao dao = new ChinaCityDao(context);
    private CityWeatherView view;

    public void attachView(CityWeatherView view) {
        this.view = view;
    }

    /** The recent cities, newest first, comma-separated ("" when none). */
    public String getHistoryCities() {
        return AppCache.getInstance().getPreferences().getString(KEY_HISTORY, "");
    }

    /**
     * Puts city first, then copies older entries in order, skipping blanks and any copy of city,
     * until three are held. Example: stored "B,C,A" with city "A" gives "A,B,C", and city "D"
     * gives "D,B,C". A null or empty city leaves the history unchanged.
     */
    public void addHistoryCity(String city) {
        if (TextUtils.isEmpty(city)) {
            return;
        }
        List<String> cities = new ArrayList<>();
        cities.add(city);
        // An empty history splits into one empty string, which the isEmpty check below skips.
        for (String old : getHistoryCities().split(",")) {
            if (!TextUtils.isEmpty(old) && !old.equals(city) && cities.size() < HISTORY_SIZE) {
                cities.add(old);
            }
        }
        AppCache.getInstance().getPreferences().putString(KEY_HISTORY, TextUtils.join(",", cities));
    }

    public void setAutoLocation(boolean auto) {
        // true switches the weather to the GPS city type; false switches it to the chosen city.
        WeatherManager.getInstance().setCityType(auto ? WeatherManager.CityType.GPS : WeatherManager.CityType.CHOICE);
    }

    public void saveCity(WeatherManager.CityType type, String city) {
        WeatherManager.getInstance().setCity(type, city);
    }

    /** Reads the city table, filling it from the asset when empty; answers onCityListLoaded. */
    public void loadCityList() {
        List<ChinaCityEntity> cities = dao.getAllCities();
        // Only an empty table triggers the asset read, so seeding happens once. The table is read
        // again after saving so the view gets what the DAO actually stored.
        if (cities.isEmpty()) {
            List<ChinaCityEntity> seed = readCityAsset();
            Logger.debug(TAG, "filling the city table with " + seed.size() + " cities");
            dao.saveCities(seed);
            cities = dao.getAllCities();
        }
        if (view != null) {
            view.onCityListLoaded(cities);
        }
    }

    /** Cities whose name or pinyin starts with keyword; answers onSearchResult. */
    public void searchCity(String keyword) {
        // keyword must not be null; trim removes surrounding spaces before the prefix lookup.
        List<ChinaCityEntity> cities = dao.getCitiesByPrefix(keyword.trim());
        if (view != null) {
            view.onSearchResult(cities);
        }
    }

    public void clearSearch() {
    }

    private List<ChinaCityEntity> readCityAsset() {
        List<ChinaCityEntity> cities = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(CITY_ASSET), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                List<String> fields = Arrays.asList(line.trim().split(","));
                // Comment lines starting with # are skipped, as are lines that don't split into
                // exactly three comma-separated fields.
                if (line.startsWith("#") || fields.size() != 3) {
                    continue;
                }
                ChinaCityEntity city = new ChinaCityEntity();
                // Field order is the city name, then the first-char and all-char forms that search
                // matches against.
                city.setCity(fields.get(0).trim());
                city.setFirstChar(fields.get(1).trim());
                city.setAllChar(fields.get(2).trim());
                cities.add(city);
            }
        } catch (IOException e) {
            // A read failure is logged and the cities parsed so far are returned. A missing asset
            // therefore leaves the table empty, and the next loadCityList tries the seed again.
            Logger.exception(TAG, e);
        }
        return cities;
    }
}
