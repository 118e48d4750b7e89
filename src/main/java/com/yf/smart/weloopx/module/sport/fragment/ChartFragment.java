/*
 * Serves as the ChartView for a ChartPresenter. render creates the presenter and gives it the
 * record, and the presenter calls back the show methods; each one adds a title row and a
 * ChartDataView to the page content. Charts appear in the order the presenter calls them. onStart
 * is passed on to the presenter only once render has created one.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.graphics.Color;
import android.widget.LinearLayout;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.entity.ChartData;
import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.module.sport.presenter.ChartPresenter;
import com.yf.smart.weloopx.module.sport.presenter.ChartView;
import com.yf.smart.weloopx.module.sport.widget.ChartDataView;

/**
 * The record's charts, each with its title and its two texts (average, best).
 */
public class ChartFragment extends SportPageFragment implements ChartView {

    private ChartPresenter presenter;

    public static ChartFragment newInstance() {
        return new ChartFragment();
    }

    @Override
    protected void render(SportRecord record) {
        // Every render makes a new presenter bound to this view, replacing any earlier one.
        presenter = new ChartPresenter(getContext(), this);
        presenter.updateCharts(record);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is null until the first render, so an onStart that comes earlier is
        // skipped instead of throwing.
        if (presenter != null) {
            presenter.onStart();
        }
    }

    private void addChart(int title, ChartData data) {
        // The title, primary and secondary texts are joined with two spaces between them; a null
        // text prints as "null".
        addRow(getString(title) + "  " + data.getPrimaryText() + "  " + data.getSecondaryText());
        ChartDataView chart = new ChartDataView(getContext(), data, Color.rgb(0x5d, 0x88, 0xf9));
        // 120 dp converted to pixels, e.g. 240 px at density 2.
        int height = (int) (120 * getResources().getDisplayMetrics().density);
        content.addView(chart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    public void showSpeedOrPaceChart(ChartData data) {
        addChart(R.string.sport_chart_speed, data);
    }

    @Override
    public void showPaceTrendChart(ChartData data) {
        addChart(R.string.sport_chart_pace_trend, data);
    }

    @Override
    public void showLapSpeedChart(ChartData data) {
        addChart(R.string.sport_chart_lap, data);
    }

    @Override
    public void showCadenceChart(ChartData data) {
        addChart(R.string.sport_chart_cadence, data);
    }

    @Override
    public void showRangeChart(ChartData data) {
        addChart(R.string.sport_circle_pace, data);
    }

    @Override
    public void showAltitudeChart(ChartData data) {
        addChart(R.string.sport_chart_altitude, data);
    }

    @Override
    public void showGuide(int step) {
        addRow(getString(R.string.sport_chart_guide));
    }
}
