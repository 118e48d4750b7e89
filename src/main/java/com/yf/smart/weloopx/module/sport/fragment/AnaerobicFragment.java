/*
 * Lists one row per set of the session after a heading row. A set runs from the session start, or
 * from the end of a pause, to the start of the next pause or to the session end, so n pauses give
 * n + 1 rows.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.activity.ChartHelper;
import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.util.ChartBuilder;

/**
 * The sets of an anaerobic session: the stretches between its pauses.
 */
public class AnaerobicFragment extends SportPageFragment {

    public static AnaerobicFragment newInstance() {
        return new AnaerobicFragment();
    }

    @Override
    protected void render(SportRecord record) {
        ActivityEntity a = record.getActivity();
        addRow(getString(R.string.anaerobic_action));
        long from = a.getStartTimestampInSecond();
        int i = 0;
        for (ChartHelper.PauseItem pause : record.getPauseItems()) {
            // Example: start 1000, pauses 1060 to 1090 and 1200 to 1210, end 1300 give sets of 60
            // and 110 seconds here, then 90 seconds from the last row.
            addRow(++i + "  " + ChartBuilder.formatMinSec((int) (pause.getStartTime() - from)));
            // The next set is measured from where this pause ended, so paused time counts toward
            // no set.
            from = pause.getEndTime();
        }
        addRow(++i + "  " + ChartBuilder.formatMinSec((int) (a.getEndTimestampInSecond() - from)));
    }
}
