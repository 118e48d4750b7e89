package com.yf.smart.weloopx.core.model;

import com.yf.gattlib.core.AppCache;
import com.yf.lib.crypto.DateUtils;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.core.model.storage.db.dao.DailyCacheDao;

import java.util.ArrayList;
import java.util.List;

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

    /** The synced day (yyyy-MM-dd) of the signed-in user, or null. */
    public DailyCacheEntity getDailyCache(String happenDate) {
        if (happenDate == null || WeLoopApplication.getAppContext() == null) {
            return null;
        }
        return new DailyCacheDao(WeLoopApplication.getAppContext()).get(happenDate);
    }

    public DailyGainEntity getDailyGain(String happenDate) {
        DailyCacheEntity day = getDailyCache(happenDate);
        return day == null ? null : day.getDailyGainEntity();
    }

    /** The day's heart rates; empty when there are none. */
    public List<HeartRateEntity> getHeartRates(String happenDate) {
        DailyCacheEntity day = getDailyCache(happenDate);
        List<HeartRateEntity> rates = day == null ? null : day.getHeartRateEntities();
        return rates == null ? new ArrayList<HeartRateEntity>() : new ArrayList<>(rates);
    }

    /**
     * Stores a synced day under the date of its totals (happenDate in seconds) and tells the
     * observers, with the day as the argument.
     */
    public boolean saveDailyCache(DailyCacheEntity day) {
        if (day == null || !DailyGainEntity.isValid(day.getDailyGainEntity()) || WeLoopApplication.getAppContext() == null) {
            return false;
        }
        String date = DateUtils.formatTimestamp(DateUtils.DATE_FORMAT, day.getDailyGainEntity().getHappenDate());
        boolean saved = new DailyCacheDao(WeLoopApplication.getAppContext()).save(date, day);
        if (saved) {
            setChanged();
            notifyObservers(day);
        }
        return saved;
    }
}
