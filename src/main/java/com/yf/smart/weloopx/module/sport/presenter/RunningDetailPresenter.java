/*
 * Turns a stored activity into a SportDetailData. buildDetail parses the route JSON with Gson and
 * converts laps into pace circles. It builds speed and altitude curves from the route points, or,
 * when there are none, a speed curve from the laps' cumulative times. It also reads the start
 * day's heart rates that fall within the run's span. getDetail runs all of this on the caller's
 * thread and passes the result on, unless release has cleared the listener.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yf.lib.crypto.DateUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.w4.sport.W4LapSpeed;
import com.yf.smart.weloopx.core.model.AppSettingsModel;
import com.yf.smart.weloopx.core.model.entity.GpsItemEntity;
import com.yf.smart.weloopx.core.model.entity.device.ActivityEntity;
import com.yf.smart.weloopx.core.model.entity.sport.PaceCircleEntity;
import com.yf.smart.weloopx.module.sport.model.SportDetailData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds a run's detail from its record: the route (locusInfo, a JSON list of GPS points), the
 * speed and altitude curves from the route (or the speed from the laps), the heart rates the day
 * holds from the run's start to its end, and one pace circle per lap.
 */
public class RunningDetailPresenter {

    private static final String TAG = "RunningDetailPresenter";
    private final ActivityEntity entity;
    /**
     * Cleared by release, so a later getDetail builds the data but hands it to no one.
     */
    private SportDetailListener listener;

    public RunningDetailPresenter(ActivityEntity entity, SportDetailListener listener) {
        this.entity = entity;
        this.listener = listener;
    }

    /**
     * The log line reads both list sizes, which relies on buildDetail never leaving the points or
     * circles null.
     */
    public void getDetail() {
        SportDetailData data = buildDetail(entity);
        Logger.debug(TAG, "detail of " + entity.getUuid() + ": " + data.getGpsPoints().size() + " points, "
                + data.getPaceCircles().size() + " laps");
        if (listener != null) {
            listener.showDetail(data);
        }
    }

    public void release() {
        listener = null;
    }

    public static SportDetailData buildDetail(ActivityEntity entity) {
        SportDetailData data = new SportDetailData();
        data.setSummary(entity);
        List<GpsItemEntity> points = parseLocus(entity.getLocusInfo());
        data.setGpsPoints(points);
        List<W4LapSpeed> laps = entity.getW4LapSpeedList();
        // A null lap list is treated as empty.
        data.setPaceCircles(toPaceCircles(laps == null ? new ArrayList<>() : laps, entity.getMode()));
        // The average speed comes from the record's totals and is used for either speed curve; a
        // zero duration gives 0 instead of dividing by zero.
        float average = entity.getDuration() > 0 ? entity.getDistance() / (float) entity.getDuration() : 0;
        // The route takes precedence over laps, and an altitude curve only exists when there are
        // route points.
        if (!points.isEmpty()) {
            long[] x = new long[points.size()];
            float[] speed = new float[points.size()];
            float[] altitude = new float[points.size()];
            float altitudeSum = 0;
            for (int i = 0; i < points.size(); i++) {
                x[i] = points.get(i).getTimestampInSecond();
                speed[i] = points.get(i).getSpeedInMeterPerSecond();
                altitude[i] = (float) points.get(i).getAltitudeInMeter();
                altitudeSum += altitude[i];
            }
            data.setSpeedStats(stats(x, speed, average));
            // The altitude average is the plain mean over all points.
            data.setAltitudeStats(stats(x, altitude, altitudeSum / points.size()));
        } else if (laps != null && !laps.isEmpty()) {
            long[] x = new long[laps.size()];
            float[] speed = new float[laps.size()];
            // Lap x values are cumulative end times. Example: start 1000 with laps of 300 s and
            // 320 s gives 1300 and 1620.
            long t = entity.getStartTimestamp();
            for (int i = 0; i < laps.size(); i++) {
                W4LapSpeed lap = laps.get(i);
                t += lap.durationInSecond;
                x[i] = t;
                // cm / 100 / s gives m/s; for example, 100000 cm in 300 s gives about 3.33. A
                // zero-length lap time gives 0.
                speed[i] = lap.durationInSecond > 0 ? lap.distanceInCm / 100f / lap.durationInSecond : 0;
            }
            data.setSpeedStats(stats(x, speed, average));
        }
        // One object is stored as both heart-rate fields, so changing one changes the other.
        SportDetailData.Stats heartRates = heartRates(entity);
        data.setHeartRateStats(heartRates);
        data.setHeartRateChartData(heartRates);
        return data;
    }

    /** The day's readings above 0 taken during the run, in time order; null when there are none. */
    private static SportDetailData.Stats heartRates(ActivityEntity entity) {
        // Readings come from the list for the start timestamp formatted with DAY_PATTERN. Zero
        // readings are dropped, and both time bounds are inclusive.
        List<HeartRateEntity> rates = new ArrayList<>();
        for (HeartRateEntity rate : AppSettingsModel.getInstance().getHeartRates(
                DateUtils.formatTimestamp(DateUtils.DAY_PATTERN, entity.getStartTimestamp()))) {
            if (rate.getTimes() > 0 && rate.getHappenDate() >= entity.getStartTimestamp()
                    && rate.getHappenDate() <= entity.getEndTimestamp()) {
                rates.add(rate);
            }
        }
        if (rates.isEmpty()) {
            return null;
        }
        // Sorted so that x ascends. The average is a plain mean, e.g. 120, 130 and 140 give 130.
        Collections.sort(rates, (a, b) -> Long.compare(a.getHappenDate(), b.getHappenDate()));
        long[] x = new long[rates.size()];
        float[] y = new float[rates.size()];
        float sum = 0;
        for (int i = 0; i < rates.size(); i++) {
            x[i] = rates.get(i).getHappenDate();
            y[i] = rates.get(i).getTimes();
            sum += y[i];
        }
        return stats(x, y, sum / y.length);
    }

    /**
     * Packs the arrays and the caller's average into a Stats; nothing is computed here.
     */
    private static SportDetailData.Stats stats(long[] x, float[] y, float average) {
        SportDetailData.Stats stats = new SportDetailData.Stats();
        stats.setxData(x);
        stats.setyData(y);
        stats.setAverage(average);
        return stats;
    }

    private static List<GpsItemEntity> parseLocus(String locus) {
        // A null or empty string, JSON null, or a parse failure all give an empty list, so callers
        // never receive null.
        if (TextUtils.isEmpty(locus)) {
            return new ArrayList<>();
        }
        try {
            List<GpsItemEntity> points = new Gson().fromJson(locus, new TypeToken<List<GpsItemEntity>>() {
            }.getType());
            return points == null ? new ArrayList<>() : points;
        } catch (RuntimeException e) {
            Logger.warn(TAG, "unreadable locus: " + e);
            return new ArrayList<>();
        }
    }

    /**
     * One circle per lap at its cumulative distance (m). The value is the pace in s/km, or for
     * mode 9 the speed in tenths of km/h; the percent is against the best lap.
     */
    static List<PaceCircleEntity> toPaceCircles(List<W4LapSpeed> laps, int mode) {
        List<PaceCircleEntity> circles = new ArrayList<>();
        int distanceCm = 0;
        int best = -1;
        for (W4LapSpeed lap : laps) {
            // Laps with zero or negative distance or time are skipped completely: they add neither
            // distance nor a circle.
            if (lap.distanceInCm <= 0 || lap.durationInSecond <= 0) {
                continue;
            }
            distanceCm += lap.distanceInCm;
            // Mode 9: cm × 0.36 / s gives tenths of km/h, e.g. 100000 cm in 200 s gives 180, i.e.
            // 18.0 km/h. Otherwise s × 100000 / cm gives s/km, e.g. 300 s over 100000 cm gives
            // 300.
            int value = mode == 9
                    ? Math.round(lap.distanceInCm * 0.36f / lap.durationInSecond)
                    : Math.round(lap.durationInSecond * 100000f / lap.distanceInCm);
            PaceCircleEntity circle = new PaceCircleEntity();
            // Integer division truncates to whole metres, e.g. 150099 cm becomes 1500.
            circle.setDistance(distanceCm / 100);
            circle.setPaceSpeed(value);
            circles.add(circle);
            // The first valid lap seeds best; after that it tracks the highest speed for mode 9
            // and the lowest pace otherwise.
            best = best < 0 ? value : (mode == 9 ? Math.max(best, value) : Math.min(best, value));
        }
        for (PaceCircleEntity circle : circles) {
            int v = circle.getPaceSpeed();
            // The percent is a 0..1 ratio with the best lap at 1. Paces 300 and 330 with best 300
            // give 1.0 and about 0.909; mode 9 speeds 180 and 150 with best 180 give 1.0 and about
            // 0.833.
            circle.setPercent(mode == 9 ? (best > 0 ? v / (float) best : 0) : (v > 0 ? best / (float) v : 0));
        }
        return circles;
    }
}
