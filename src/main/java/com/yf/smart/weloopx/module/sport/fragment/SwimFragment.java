/*
 * Lists a record's swim laps under a header, one row per lap. Each row holds the lap's 1-based
 * number, its getShakeCount value, its time and the text of its pose as ChartBuilder maps it.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import com.yf.lib.sport.entities.sport.SwimLapEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.util.ChartBuilder;

/**
 * One row per swimming lap: strokes, time and pose.
 */
public class SwimFragment extends SportPageFragment {

    public static SwimFragment newInstance() {
        return new SwimFragment();
    }

    @Override
    protected void render(SportRecord record) {
        addRow(getString(R.string.sport_lap));
        // The prefix increment below numbers the first lap 1.
        int i = 0;
        for (SwimLapEntity lap : record.getLapSpeeds()) {
            addRow(++i + "  " + lap.getShakeCount() + "  " + ChartBuilder.formatMinSec(lap.getDurationInSecond())
                    + "  " + getString(ChartBuilder.getSwimPoseStringRes(lap.getPose())));
        }
    }
}
