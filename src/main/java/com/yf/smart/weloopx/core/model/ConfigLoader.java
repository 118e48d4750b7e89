/*
 * Holds server statistics results in memory, in a map shared by all callers. Entries are keyed by
 * kind (motion or sleep), date level, period start date and a caller's key. load() compares the
 * signed-in user with the one the cache was filled for and empties the map when they differ, so a
 * new user never reads the previous user's entries; refresh() empties it unconditionally.
 * saveStatistics builds an entity from a motion or sleep answer and stores it, and getStatistics
 * reads it back, giving null on a miss.
 */
package com.yf.smart.weloopx.core.model;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.core.model.net.result.statistics.MotionStatisticsResult;
import com.yf.smart.weloopx.core.model.net.result.statistics.SleepScoreDetailResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The statistics cache of the signed-in user: load() binds it to that user, refresh() drops what
 * it holds so the next read asks the server again.
 */
public class ConfigLoader {

    private static final String TAG = "ConfigLoader";
    private static final ConfigLoader instance = new ConfigLoader();

    /**
     * A ConcurrentHashMap, so saves and reads from different threads need no lock; only
     * StatisticsEntity values are put, and getStatistics checks the type anyway.
     */
    private final Map<String, Object> cache = new ConcurrentHashMap<>();
    private volatile String userId = "";

    public static ConfigLoader getInstance() {
        return instance;
    }

    /**
     * Synchronized so two calls cannot interleave the compare, clear and assign. A null user id
     * counts as "", so switching between signed out and a user also clears. Example: cache bound
     * to "a", current user "b", so the map is cleared and userId becomes "b".
     */
    public synchronized void load() {
        String current = UserManager.getInstance().getUserId();
        if (current == null) {
            current = "";
        }
        if (!current.equals(userId)) {
            cache.clear();
            userId = current;
        }
        Logger.debug(TAG, "load for user " + userId + ", " + cache.size() + " entries");
    }

    public void refresh() {
        cache.clear();
        Logger.debug(TAG, "refresh");
    }

    /** The cached statistics of the period starting at date, or null. */
    public StatisticsEntity getStatistics(StatisticsType type, String date, String key) {
        // The motion flag and level come from the type here, while saves take them as arguments,
        // so a hit needs the level given to the save to equal type.getLevel().
        Object cached = cache.get(statisticsKey(type.isMotion(), type.getLevel(), date, key));
        return cached instanceof StatisticsEntity ? (StatisticsEntity) cached : null;
    }

    public void saveStatistics(String date, String key, int level, MotionStatisticsResult result) {
        StatisticsEntity entity = newStatistics(date, level, result.getFirstDate(), result.getEndDate(), result.getNumberOfDay());
        entity.setSteps(result.getSteps());
        if (result.getMotionItemList() != null) {
            entity.setMotionItemList(result.getMotionItemList());
        }
        if (result.getMotionDetail() != null) {
            entity.setMotionDetailEntity(result.getMotionDetail());
        }
        cache.put(statisticsKey(true, level, date, key), entity);
    }

    public void saveStatistics(String date, String key, int level, SleepScoreDetailResult result) {
        StatisticsEntity entity = newStatistics(date, level, result.getFirstDate(), result.getEndDate(), result.getNumberOfDay());
        entity.setScoreDetail(result.getScoreDetail());
        entity.setBestDay(result.getBestDay());
        entity.setGoodDay(result.getGoodDay());
        entity.setNormalDay(result.getNormalDay());
        entity.setPoorDay(result.getPoorDay());
        cache.put(statisticsKey(false, level, date, key), entity);
    }

    /**
     * A null first date falls back to the requested date and a null end date to "", so the entity
     * never holds null dates; every entry is marked non-local and effective.
     */
    private static StatisticsEntity newStatistics(String date, int level, String firstDate, String endDate, int days) {
        StatisticsEntity entity = new StatisticsEntity();
        entity.setFirstDate(firstDate == null ? date : firstDate);
        entity.setEndDate(endDate == null ? "" : endDate);
        entity.setNumberOfDay(days);
        entity.setDateLevel(level);
        entity.setLocal(false);
        entity.setEffective(true);
        return entity;
    }

    /**
     * Example: motion, level 1, date "d", key "k" gives "statistics/motion/1/d/k". Motion and
     * sleep entries for the same period never collide.
     */
    private static String statisticsKey(boolean motion, int level, String date, String key) {
        return "statistics/" + (motion ? "motion/" : "sleep/") + level + "/" + date + "/" + key;
    }
}
