/*
 * Display callbacks the chart page offers ChartPresenter: one per chart, each taking its built
 * ChartData, plus showGuide for a guide step.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import com.yf.smart.weloopx.module.sport.entity.ChartData;

/**
 * The chart page as ChartPresenter sees it.
 */
public interface ChartView {

    void showSpeedOrPaceChart(ChartData data);

    void showPaceTrendChart(ChartData data);

    void showLapSpeedChart(ChartData data);

    void showCadenceChart(ChartData data);

    void showRangeChart(ChartData data);

    void showAltitudeChart(ChartData data);

    void showGuide(int step);
}
