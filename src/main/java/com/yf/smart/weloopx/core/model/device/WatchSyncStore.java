/*
 * Turns what WatchLink's sync reports into saved day records and sport sessions. For each activity
 * block, onActivityData first collects steps, non-zero heart rates and session activities into
 * per-day partial records keyed by local midnight. It then merges each partial into the stored
 * day, adding counters and skipping heart rates and activities already present. Today's totals
 * overwrite the stored step, distance and calorie counters, and onSyncFinished reports progress
 * and the result to LoginEventBus. All three listener methods are synchronized on the one
 * instance, so blocks and totals never merge into the same stored day at once.
 */
package com.yf.smart.weloopx.core.model.device;

import com.yf.lib.bluetooth.device.protocol.model.TotalExerciseData;
import com.yf.lib.bluetooth.model.result.SystemInfo;
import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.crypto.DateUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.algorithms.dataparser.SportDataParser2;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.sport.SportDataCollection;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.smart.weloopx.core.model.AppSettingsModel;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.module.base.sync.LoginEventBus;
import com.yf.smart.weloopx.module.sport.model.SportDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores what a watch sync brings in: each activity block is read with SportDataParser2; its step
 * and heart-rate samples go into the day records (AppSettingsModel's daily cache), its finished
 * sport sessions into SportDataStore and their day; today's totals replace the day's counters.
 * A heart rate of 0 is no reading (it also fills the last record of a segment) and is not kept.
 */
public class WatchSyncStore implements WatchLink.SyncListener {

    /** The error code a failed sync reports to the sync requests. */
    public static final int ERROR_SYNC_FAILED = 2;
    private static final String TAG = "WatchSyncStore";
    private static final WatchSyncStore instance = new WatchSyncStore();
    /**
     * Count of blocks stored in the current sync, used as the progress value; onSyncFinished
     * resets it.
     */
    private int blocks;

    public static WatchSyncStore getInstance() {
        return instance;
    }

    @Override
    public synchronized void onActivityData(Calendar start, byte[] data) {
        // Partial days for this block only, keyed by local-midnight seconds; LinkedHashMap merges
        // them in the order first seen.
        Map<Long, DailyCacheEntity> days = new LinkedHashMap<>();
        try {
            SportDataCollection collection = SportDataParser2.parseSportData(data, 0, data.length);
            for (FrequencyEntity f : collection.getStepFrequencyEntities()) {
                // Sample i falls at timestamp + i × interval; with an interval of 60, sample 3 of
                // a series starting at 08:00 lands at 08:03, in hour 8.
                for (int i = 0; f.getRates() != null && i < f.getValueCount(); i++) {
                    addSteps(days, f.getTimestampInSecond() + (long) i * f.getIntervalInSecond(), (int) f.getValue(i, FrequencyEntity.DATA_TYPE_SPM));
                }
            }
            for (FrequencyEntity f : collection.getDynamicHeartRateEntities()) {
                for (int i = 0; f.getRates() != null && i < f.getValueCount(); i++) {
                    // A reading of 0 is skipped, so no zero-rate record is kept.
                    if (f.getValue(i, FrequencyEntity.DATA_TYPE_SPM) == 0) {
                        continue;
                    }
                    HeartRateEntity rate = new HeartRateEntity();
                    rate.setHappenDate(f.getTimestampInSecond() + (long) i * f.getIntervalInSecond());
                    rate.setTimes((int) f.getValue(i, FrequencyEntity.DATA_TYPE_SPM));
                    day(days, rate.getHappenDate()).getHeartRateEntities().add(rate);
                }
            }
            // addDeviceData also hands the sessions to SportDataStore, and each returned session's
            // activity goes to the day it started.
            for (SportDataEntity record : SportDataStore.getInstance().addDeviceData(data, 0, data.length,
                    BleDeviceManager.getInstance().getDeviceName())) {
                ActivityEntity activity = record.getActivityEntity();
                day(days, activity.getStartTimestampInSecond()).getActivityEntities().add(activity);
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "unreadable activity block from " + start.getTime() + ": " + e);
            // Returning before the merge means an unreadable block changes no stored day and does
            // not advance the progress count.
            return;
        }
        for (DailyCacheEntity day : days.values()) {
            merge(day);
        }
        Logger.info(TAG, "activity block stored: " + days.size() + " day(s)");
        // The progress counter is incremented before it is sent, so the first stored block reports
        // 1.
        LoginEventBus.getInstance().notifyProgress(LoginEventBus.RESULT_SYNC, ++blocks, 0);
    }

    @Override
    public synchronized void onTotals(TotalExerciseData totals) {
        // Totals for any day other than today are ignored.
        if (totals.dayIndex != 0) {
            return;
        }
        DailyCacheEntity today = stored(dayStart(System.currentTimeMillis() / 1000L));
        DailyGainEntity gain = today.getDailyGainEntity();
        gain.setStepCount(totals.stepCount);
        // Integer division: 12345 cm is stored as 123 m.
        gain.setDistance(totals.distanceInCm / 100);
        gain.setCalorie(totals.calories);
        setGoal(gain);
        // The hourly step string is left as it was; only the counters and goal change.
        AppSettingsModel.getInstance().saveDailyCache(today);
    }

    @Override
    public synchronized void onSyncFinished(boolean success) {
        // Reset before the result is sent, so the next sync's progress starts from 1.
        blocks = 0;
        LoginEventBus.getInstance().notifyResult(LoginEventBus.RESULT_SYNC,
                success ? LoginEventBus.ERROR_NONE : ERROR_SYNC_FAILED);
    }

    private static void addSteps(Map<Long, DailyCacheEntity> days, long at, int steps) {
        DailyGainEntity gain = day(days, at).getDailyGainEntity();
        // Parsed from the "[a, b, …]" form that Arrays.toString writes below.
        int[] hours = hourly(gain.getStepInHour());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at * 1000L);
        // The hour comes from the device's default time zone, matching the local midnight used by
        // dayStart.
        hours[c.get(Calendar.HOUR_OF_DAY)] += steps;
        gain.setStepInHour(Arrays.toString(hours));
        gain.setStepCount(gain.getStepCount() + steps);
    }

    private static int[] hourly(String stepInHour) {
        // copyOf pads a shorter list with zeros and cuts a longer one, so the array always has
        // exactly 24 hours.
        return Arrays.copyOf(ByteUtil.parseIntegers(stepInHour), 24);
    }

    private static DailyCacheEntity day(Map<Long, DailyCacheEntity> days, long at) {
        // Timestamps on the same local day share one key, so a day's samples collect in a single
        // partial record.
        long start = dayStart(at);
        DailyCacheEntity day = days.get(start);
        if (day == null) {
            day = newDay(start);
            days.put(start, day);
        }
        return day;
    }

    private static DailyCacheEntity newDay(long dayStart) {
        DailyGainEntity gain = new DailyGainEntity();
        gain.setHappenDate(dayStart);
        // Starts with 24 zero hours, so hourly() always has a full list to add to.
        gain.setStepInHour(Arrays.toString(new int[24]));
        return new DailyCacheEntity(gain, new ArrayList<ActivityEntity>(), new ArrayList<HeartRateEntity>(),
                UserManager.getInstance().getUserId());
    }

    /**
     * Returns local midnight in seconds; for 23:59 and 00:01 on the same date it returns the same
     * value.
     */
    private static long dayStart(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    /** The stored day starting at dayStart, or an empty one; its lists are never null. */
    private static DailyCacheEntity stored(long dayStart) {
        DailyCacheEntity day = AppSettingsModel.getInstance().getDailyCache(DateUtils.formatTimestamp(DateUtils.DATE_FORMAT, dayStart));
        // A missing or invalid stored day is replaced by an empty one, which means that day starts
        // from scratch.
        if (day == null || !DailyGainEntity.isValid(day.getDailyGainEntity())) {
            return newDay(dayStart);
        }
        if (day.getActivityEntities() == null) {
            day.setActivityEntities(new ArrayList<ActivityEntity>());
        }
        if (day.getHeartRateEntities() == null) {
            day.setHeartRateEntities(new ArrayList<HeartRateEntity>());
        }
        return day;
    }

    /** Adds a block's share of a day to the stored day and saves it. */
    private static void merge(DailyCacheEntity block) {
        DailyGainEntity gain = block.getDailyGainEntity();
        DailyCacheEntity day = stored(gain.getHappenDate());
        // The block's counters and hourly steps are added through DailyGainEntity.add.
        day.getDailyGainEntity().add(gain);
        setGoal(day.getDailyGainEntity());
        List<HeartRateEntity> rates = day.getHeartRateEntities();
        for (HeartRateEntity rate : block.getHeartRateEntities()) {
            // Heart rates are matched by timestamp alone, so a reading already stored for that
            // second is not added again.
            if (!containsRate(rates, rate.getHappenDate())) {
                rates.add(rate);
            }
        }
        List<ActivityEntity> activities = day.getActivityEntities();
        for (ActivityEntity activity : block.getActivityEntities()) {
            // Activities are matched on start time and mode, so a session already stored is not
            // listed twice.
            if (!containsActivity(activities, activity)) {
                activities.add(activity);
            }
        }
        AppSettingsModel.getInstance().saveDailyCache(day);
    }

    private static void setGoal(DailyGainEntity gain) {
        SystemInfo info = WatchLink.getInstance().getSystemInfo();
        // The goal comes from WatchLink's handshake result; without one, or with a goal of 0 or
        // less, the stored goal is left unchanged.
        if (info != null && info.getGoal() > 0) {
            gain.setGoal(info.getGoal());
        }
    }

    private static boolean containsRate(List<HeartRateEntity> rates, long at) {
        for (HeartRateEntity r : rates) {
            // Linear scan over the day's heart rates for each new reading.
            if (r.getHappenDate() == at) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsActivity(List<ActivityEntity> activities, ActivityEntity activity) {
        for (ActivityEntity a : activities) {
            // Two activities that start in the same second are kept apart only when their modes
            // differ.
            if (a.getStartTimestampInSecond() == activity.getStartTimestampInSecond() && a.getMode() == activity.getMode()) {
                return true;
            }
        }
        return false;
    }
}
