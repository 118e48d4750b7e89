/*
 * Lists a record's pace circles under a header row, one row per circle with its distance in km,
 * its value and its time. Mode 9 shows the value as km/h, and every other mode shows a pace
 * formatted by ChartBuilder.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import com.yf.lib.sport.entities.sport.PaceCircleEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.util.ChartBuilder;

import java.util.Locale;

/**
 * One row per kilometre: its distance, pace (or km/h when riding) and time.
 */
public class PaceSpeedFragment extends SportPageFragment {

    public static PaceSpeedFragment newInstance() {
        return new PaceSpeedFragment();
    }

    @Override
    protected void render(SportRecord record) {
        // Mode 9 is the case this page labels riding; it switches both the header unit and the
        // value format.
        boolean riding = record.getActivity().getMode() == 9;
        addRow(getString(R.string.sport_circle_pace) + (riding ? " km/h" : " /km"));
        for (PaceCircleEntity circle : record.getPaceCircles()) {
            // Riding values are stored in tenths of km/h, so 253 shows as "25.3". Distances are in
            // metres, so 1500 shows as "1.50 km".
            String value = riding ? String.format(Locale.US, "%.1f", circle.getPaceSpeed() / 10f)
                    : ChartBuilder.formatPace(circle.getPaceSpeed());
            addRow(String.format(Locale.US, "%.2f km  ", circle.getDistance() / 1000f) + value
                    + "  " + ChartBuilder.formatMinSec(circle.getDuration()));
        }
    }
}
