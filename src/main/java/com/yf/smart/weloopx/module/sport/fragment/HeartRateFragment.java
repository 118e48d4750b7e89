/*
 * Draws the heart-rate page of a sport record. When the record's heart-rate curve has points, it
 * copies them into an AnaerobicHeartRateGroupEntity together with the activity's start, duration,
 * average, max and pauses. ChartBuilder turns that group into chart data, and the page adds one
 * summary row and a fixed-height red chart below it. Without points it adds a single placeholder
 * row. SportPageFragment clears the column before each render call.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.graphics.Color;
import android.widget.LinearLayout;

import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.entity.AnaerobicHeartRateGroupEntity;
import com.yf.smart.weloopx.module.sport.entity.ChartData;
import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.module.sport.widget.ChartDataView;
import com.yf.smart.weloopx.util.ChartBuilder;

/**
 * The heart-rate chart of an anaerobic session.
 */
public class HeartRateFragment extends SportPageFragment {

    public static HeartRateFragment newInstance() {
        return new HeartRateFragment();
    }

    @Override
    protected void render(SportRecord record) {
        TimeChartViewEntity hr = record.getHeartRateChart();
        // A null curve, a null x array or zero points all lead to one "--bpm" row and no chart.
        if (hr == null || hr.getxData() == null || hr.getxData().length == 0) {
            addRow(getString(R.string.heart_rate) + " --bpm");
            return;
        }
        AnaerobicHeartRateGroupEntity group = new AnaerobicHeartRateGroupEntity();
        group.setStartTime(record.getActivity().getStartTimestampInSecond());
        group.setTotalDurationInSecond(record.getActivity().getDurationInSecond());
        group.setAverage(hr.getAverage());
        group.setMax(hr.getMax());
        group.setPauseItemList(record.getPauseItems());
        // y is read at each index of x, so the y array must be at least as long as the x array.
        for (int i = 0; i < hr.getxData().length; i++) {
            group.getxDatas().add(hr.getxData()[i]);
            group.getyDatas().add(hr.getyData()[i]);
        }
        ChartData data = ChartBuilder.buildAnaerobicChart(group);
        // The primary and secondary texts are built by ChartBuilder from the group filled above.
        addRow(getString(R.string.heart_rate) + "  " + data.getPrimaryText() + "  " + data.getSecondaryText() + " bpm");
        // 160 dp converted to pixels; for example, a density of 2.0 gives 320 px.
        int height = (int) (160 * getResources().getDisplayMetrics().density);
        content.addView(new ChartDataView(getContext(), data, Color.RED),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }
}
