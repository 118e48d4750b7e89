/*
 * Keeps an in-memory list of sport records decoded from watch data. addDeviceData parses a byte
 * range with SportDataParser2, then fill gives each record the collection's GPS points and
 * frequency samples whose timestamps fall within its start and end. fill also sets total and
 * pause-free durations from the record's status changes, and walks its GPS points to sum distance,
 * ascent and descent and to cut laps. A record equal to one already stored replaces it, so a
 * re-sent record is kept once. Every public method that touches the list is synchronized on the
 * single instance.
 */
package com.yf.smart.weloopx.module.sport.model;

import android.location.Location;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.algorithms.dataparser.SportDataParser2;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.SportDataCollection;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.sport.SportStatusEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The sport records synced from the watch: each finished record of a decoded stream with the GPS
 * points and sample segments of its time span, its distance, ascent and descent, durations and laps.
 */
public class SportDataStore {

    private static final String TAG = "SportDataStore";
    private static final SportDataStore instance = new SportDataStore();
    /**
     * Shared mutable list, read and written only inside synchronized methods.
     */
    private final List<SportDataEntity> records = new ArrayList<>();

    public static SportDataStore getInstance() {
        return instance;
    }

    /** Decodes one transfer of the watch's sport stream and keeps its finished records. */
    public synchronized List<SportDataEntity> addDeviceData(byte[] data, int offset, int length, String deviceName) {
        SportDataCollection collection = SportDataParser2.parseSportData(data, offset, length);
        List<SportDataEntity> added = new ArrayList<>();
        for (SportDataEntity entity : collection.getSportDataEntities()) {
            // The device name is set before fill, and before the equality-based remove below.
            entity.getActivityEntity().setDeviceName(deviceName);
            fill(entity, collection);
            // Removal uses SportDataEntity.equals; removing and then adding moves a re-sent record
            // to the end instead of duplicating it.
            records.remove(entity);
            records.add(entity);
            added.add(entity);
        }
        // The count is of records in this transfer only, not of the whole store.
        Logger.debug(TAG, "addDeviceData, records = " + added.size());
        return added;
    }

    /** The stored record with the activity's uuid, else with its start time; null if none. */
    public synchronized SportDataEntity find(String uuid, long startTimestampInSecond) {
        // A uuid match anywhere in the list wins over a start-time match; a null uuid goes
        // straight to the start-time search.
        for (SportDataEntity entity : records) {
            if (uuid != null && uuid.equals(entity.getActivityEntity().getUuid())) {
                return entity;
            }
        }
        for (SportDataEntity entity : records) {
            // The first stored record with the same start second is returned.
            if (entity.getActivityEntity().getStartTimestampInSecond() == startTimestampInSecond) {
                return entity;
            }
        }
        return null;
    }

    public synchronized void clear() {
        records.clear();
    }

    private static void fill(SportDataEntity entity, SportDataCollection collection) {
        ActivityEntity activity = entity.getActivityEntity();
        long start = activity.getStartTimestampInSecond();
        long end = activity.getEndTimestampInSecond();
        // The mode is overwritten with the sub-mode before anything else reads it.
        activity.setMode(activity.getSubMode());
        // Both bounds are inclusive. Points keep the collection's order, and the distance walk
        // below adds up consecutive pairs in that order.
        for (GpsItemEntity item : collection.getGpsItemEntities()) {
            if (item.getTimestampInSecond() >= start && item.getTimestampInSecond() <= end) {
                entity.getGpsItemEntities().add(item);
            }
        }
        // Heart-rate, stroke and bicycle samples are appended to the entity's existing lists,
        // while the step and trust-level lists are replaced.
        entity.getDynamicHeartRateEntities().addAll(inRange(collection.getDynamicHeartRateEntities(), start, end));
        entity.setStepFrequencyEntities(inRange(collection.getStepFrequencyEntities(), start, end));
        entity.getStrokeFrequencyEntities().addAll(inRange(collection.getStrokeFrequencyEntities(), start, end));
        entity.getBicycleFrequencyEntities().addAll(inRange(collection.getBicycleFrequencyEntities(), start, end));
        entity.setTrustLevelEntities(inRange(collection.getTrustLevelEntities(), start, end));

        List<long[]> pauses = getPauses(entity);
        // The total duration includes pauses, and the sport duration subtracts the pause time
        // before end. Example: start 1000, end 1600 and a pause from 1100 to 1200 give 600 and
        // 500.
        activity.setDurationInSecond((int) (end - start));
        activity.setSportDurationInSecond((int) (end - start - pausedBefore(pauses, end)));

        float distance = 0;
        double ascent = 0;
        double descent = 0;
        // The lap length in cm; zero or negative falls back to 100000 cm, i.e. 1 km.
        int lapCm = activity.getLapDistanceInCm() > 0 ? activity.getLapDistanceInCm() : 100000;
        int nextLapCm = lapCm;
        List<LapSpeedEntity> laps = new ArrayList<>();
        GpsItemEntity last = null;
        // One-element output array reused for every Location.distanceBetween call, which writes
        // the distance in metres into result[0].
        float[] result = new float[1];
        for (GpsItemEntity item : entity.getGpsItemEntities()) {
            if (last != null) {
                Location.distanceBetween(last.getLatitudeInDegree(), last.getLongitudeInDegree(),
                        item.getLatitudeInDegree(), item.getLongitudeInDegree(), result);
                distance += result[0];
                // Up and down between consecutive points are summed separately, so climbs and
                // drops do not cancel out.
                double climb = item.getAltitudeInMeter() - last.getAltitudeInMeter();
                ascent += Math.max(climb, 0);
                descent += Math.max(-climb, 0);
            }
            // Each point gets its cumulative distance in metres from the record's first point.
            item.setDistanceInMeter(distance);
            // A loop rather than an if, because one step can cross several lap marks. Example:
            // with 100000 cm laps, going from 950 m to 2100 m adds laps at 100000 and 200000 cm,
            // both timed at this point.
            while (distance * 100 >= nextLapCm) {
                LapSpeedEntity lap = new LapSpeedEntity();
                lap.setDistanceInCm(nextLapCm);
                // The lap's duration is the moving time from the record's start to this point,
                // minus earlier pauses; it is cumulative, not the lap's own time.
                lap.setDurationInSecond((int) (item.getTimestampInSecond() - start - pausedBefore(pauses, item.getTimestampInSecond())));
                laps.add(lap);
                nextLapCm += lapCm;
            }
            last = item;
        }
        activity.setDistanceInMeter(distance);
        // Descent and ascent are rounded to whole metres.
        activity.setDeclineInMeter((int) Math.round(descent));
        activity.setElevationInMeter((int) Math.round(ascent));
        activity.setW4LapSpeedList(laps);
    }

    /** The record's pauses as {pause time, continue time}; an open pause has 0 as its end. */
    public static List<long[]> getPauses(SportDataEntity entity) {
        // Status changes are walked in list order. A PAUSE while a pause is already open is
        // ignored, and any non-PAUSE status closes it. Example: PAUSE at 100, PAUSE at 120 and
        // RESUME at 200 give {100, 200}.
        List<long[]> pauses = new ArrayList<>();
        long[] open = null;
        for (SportStatusEntity status : entity.getSportStatusEntities()) {
            if (status.getSportStatus() == SportDataParser2.Sport_Status.PAUSE && open == null) {
                open = new long[]{status.getTimestampInSecond(), 0};
                pauses.add(open);
            } else if (status.getSportStatus() != SportDataParser2.Sport_Status.PAUSE && open != null) {
                open[1] = status.getTimestampInSecond();
                open = null;
            }
        }
        return pauses;
    }

    /**
     * Sums the pause time that lies before t. Each pause is clipped at t, an open pause runs up to
     * t, and a pause starting at or after t adds nothing. Example: pauses {100, 200} and {300, 0}
     * with t = 350 give 100 + 50 = 150.
     */
    private static long pausedBefore(List<long[]> pauses, long t) {
        long paused = 0;
        for (long[] p : pauses) {
            long e = p[1] > 0 ? Math.min(p[1], t) : t;
            if (e > p[0]) {
                paused += e - p[0];
            }
        }
        return paused;
    }

    private static List<FrequencyEntity> inRange(List<FrequencyEntity> list, long start, long end) {
        // A null or empty input yields a new empty list, so callers can store it or addAll without
        // null checks; both bounds are inclusive.
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }
        List<FrequencyEntity> result = new ArrayList<>();
        for (FrequencyEntity f : list) {
            if (f.getTimestampInSecond() >= start && f.getTimestampInSecond() <= end) {
                result.add(f);
            }
        }
        return result;
    }
}
