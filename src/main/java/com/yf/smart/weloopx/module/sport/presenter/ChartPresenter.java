/*
 * Chooses which charts of a sport record to build and sends each built ChartData to a ChartView.
 * updateCharts is the entry point: it always tries the pace or speed chart, adds the lap speed
 * chart in mode 10, and adds the range, cadence and altitude charts by activity type.
 * isTrainingMode stores its latest answer in a field that onStart reads, so the chart guide can
 * only appear after updateCharts has run on a mode-10 record. Builders that take a scale get one
 * from the screen density.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import android.content.Context;
import android.util.DisplayMetrics;

import com.yf.smart.weloopx.core.model.AppConfig;
import com.yf.smart.weloopx.module.base.net.NetworkBase;
import com.yf.smart.weloopx.module.sport.entity.ChartData;
import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.util.ChartBuilder;

public class ChartPresenter extends NetworkBase {
    private final String TAG = "ChartPresenter";

    private ChartView view;

    /**
     * Set as a side effect of isTrainingMode and read by onStart; stays false until a record is
     * checked.
     */
    private boolean isTrainingMode = false;

    private Context context;

    public ChartPresenter(Context context, ChartView view) {
        this.view = view;
        this.context = context;
    }

    private void showHeartRateChart(SportRecord record) {
        // Builds nothing without speed chart data; the chart shown is the pace trend chart in mode
        // 10 and the speed or pace chart otherwise.
        if (record.getSpeedChart() == null || view == null) {
            return;
        }

        if (isTrainingMode(record)) {
            ChartData chartData = ChartBuilder.buildPaceTrendChart(record, getDensityScale());
            view.showPaceTrendChart(chartData);
        } else {
            ChartData chartData = ChartBuilder.buildSpeedOrPaceChart(record, getDensityScale());
            view.showSpeedOrPaceChart(chartData);
        }
    }

    private void showPaceChart(SportRecord record) {
        // Shows the range chart when range data exists; a null result from the builder is skipped.
        if (record.getRangeChart() != null && view != null) {
            ChartData chartData = ChartBuilder.buildRangeChart(record);
            if (chartData != null) {
                view.showRangeChart(chartData);
            }
        }
    }

    /**
     * Runs only when a cadence curve exists, and shows the cadence chart.
     */
    private void showZoneChart(SportRecord record) {
        if (record.getCadenceCurve() == null || view == null) {
            return;
        }
        ChartData chartData = ChartBuilder.buildCadenceChart(record, getDensityScale());
        view.showCadenceChart(chartData);
    }

    private void showSpeedChart(SportRecord record) {
        // Builds the lap speed chart before checking view; only mode-10 records reach here.
        ChartData chartData = ChartBuilder.buildLapSpeedChart(record);
        if (view != null && chartData != null) {
            view.showLapSpeedChart(chartData);
        }
    }

    private void showCadenceChart(SportRecord record) {
        // Shows the altitude chart when altitude data exists; only cycling and indoor records
        // reach here.
        if (record.getAltitudeChart() != null && view != null) {
            ChartData chartData = ChartBuilder.buildAltitudeChart(record, getDensityScale());
            view.showAltitudeChart(chartData);
        }
    }

    public void updateCharts(SportRecord sportRecord) {
        showHeartRateChart(sportRecord);

        if (isTrainingMode(sportRecord)) {
            showSpeedChart(sportRecord);
        }

        // Cycling and indoor activities get the cadence chart, only cycling gets the range chart,
        // and both get the altitude chart; the checks are independent, so one record can get
        // several.
        if (ChartBuilder.isCyclingMode(sportRecord.getActivity())
                || ChartBuilder.isIndoorMode(sportRecord.getActivity())) {
            showZoneChart(sportRecord);
        }

        if (ChartBuilder.isCyclingMode(sportRecord.getActivity())) {
            showPaceChart(sportRecord);
        }

        if (ChartBuilder.isIndoorMode(sportRecord.getActivity())
                || ChartBuilder.isCyclingMode(sportRecord.getActivity())) {
            showCadenceChart(sportRecord);
        }
    }

    private boolean isTrainingMode(SportRecord sportRecord) {
        // Mode 10 counts as training; each call overwrites the isTrainingMode field.
        boolean result = sportRecord.getActivity().getMode() == 10;
        isTrainingMode = result;
        return result;
    }

    public void onStart() {
        // The guide state is set to 1 before the guide is shown, so later calls skip it while the
        // stored state stays 1.
        if (isTrainingMode && AppConfig.getInstance().getChartGuideState() == 0) {
            AppConfig.getInstance().setChartGuideState(1);
            view.showGuide(1);
        }
    }

    private float getDensityScale() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // High density gives 0.9, extra high gives 0.7, and every other density, including higher
        // ones, gives 0.5.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                return 0.9f;
            case DisplayMetrics.DENSITY_XHIGH:
                return 0.7f;
            default:
                return 0.5f;
        }
    }

}
