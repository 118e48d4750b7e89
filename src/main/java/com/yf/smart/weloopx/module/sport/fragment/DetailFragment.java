/*
 * Adds summary rows built from the record's activity: distance, sport time and total time. It then
 * adds an average row only when the distance is above zero, and a heart-rate row only when the
 * record has a heart-rate chart.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.util.ChartBuilder;

import java.util.Locale;

/**
 * The record's summary: distance, times, pace or speed, heart rate.
 */
public class DetailFragment extends SportPageFragment {

    public static DetailFragment newInstance() {
        return new DetailFragment();
    }

    @Override
    protected void render(SportRecord record) {
        ActivityEntity a = record.getActivity();
        // Locale.US fixes the decimal point, so 5230 m shows as "5.23 km".
        addRow(getString(R.string.sport_distance) + " " + String.format(Locale.US, "%.2f km", a.getDistanceInMeter() / 1000f));
        addRow(getString(R.string.sport_duration) + " " + ChartBuilder.formatHms(a.getSportDurationInSecond()));
        addRow(getString(R.string.sport_total_time) + " " + ChartBuilder.formatHms(a.getDurationInSecond()));
        // The unit is chosen by mode: 9 gives km/h, 10 gives per 100 m, and every other mode gives
        // per km; it is appended to the value from formatByMode.
        String unit = a.getMode() == 9 ? "km/h" : a.getMode() == 10 ? "/100m" : "/km";
        // With zero distance the average row is skipped completely.
        if (a.getDistanceInMeter() > 0) {
            addRow(getString(R.string.sport_average) + " "
                    + ChartBuilder.formatByMode(a.getMode(), a.getDistanceInMeter(), a.getSportDurationInSecond()) + unit);
        }
        if (record.getHeartRateChart() != null) {
            // Average and max are rounded to whole bpm, e.g. 142.6 becomes 143.
            addRow(getString(R.string.heart_rate) + " " + Math.round(record.getHeartRateChart().getAverage())
                    + " / " + Math.round(record.getHeartRateChart().getMax()) + " bpm");
        }
    }
}
