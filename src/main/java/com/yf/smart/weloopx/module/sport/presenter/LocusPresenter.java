/*
 * Drives a track-replay view. showLocusAt takes a fraction of the activity's moving time, converts
 * it to a wall-clock timestamp that skips pauses, and picks the GPS point just before that time.
 * It then sends that point's speed and distance, plus the matching heart rate, to the LocusView.
 * The show helpers send a placeholder string when their data is missing and skip the view while it
 * is null.
 */
package com.yf.smart.weloopx.module.sport.presenter;

import android.content.Context;
import android.util.DisplayMetrics;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.smart.weloopx.core.common.UnitConverter;
import com.yf.smart.weloopx.core.model.AppConfig;
import com.yf.smart.weloopx.module.base.net.NetworkBase;
import com.yf.smart.weloopx.module.sport.activity.ChartHelper;
import com.yf.smart.weloopx.module.sport.entity.LocusPoint;
import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.util.ChartBuilder;

import java.math.BigDecimal;
import java.util.List;

public class LocusPresenter extends NetworkBase {
    private LocusView view;
    private Context context;

    public LocusPresenter(LocusView view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void markStarted() {
        // Shows the locus guide only when the stored state is 0, marking it 1 first.
        if (AppConfig.getInstance().getLocusGuideState() == 0) {
            AppConfig.getInstance().setLocusGuideState(1);
            view.showGuide(1);
        }
    }

    public void showLocusAt(SportRecord sportRecord, float indexPercent) {
        long originalTimeStamp = findTimestamp(sportRecord, indexPercent);
        int index = findIndex(originalTimeStamp, sportRecord);
        Logger.e("LocusPresenter", "indexPercent = " + indexPercent + ", originalTimeStamp = " + originalTimeStamp + ", index = " + index);
        // An empty GPS list makes index -1 and get throws, so callers need at least one point.
        GpsItemEntity gpsItemEntity = sportRecord.getGpsItems().get(index);

        showSpeed(gpsItemEntity, sportRecord, originalTimeStamp);

        showDistance(gpsItemEntity);

        showHeartRate(sportRecord.getHeartRateChart(), originalTimeStamp);

    }

    private long findTimestamp(SportRecord report, float percent) {
        ActivityEntity entity = report.getActivity();
        long originalTimeStamp = entity.getStartTimestampInSecond();
        // The percent is of moving time, so this is seconds into the active part; 0.5 of 3600
        // seconds is 1800.
        int index = (int) (entity.getSportDurationInSecond() * percent);

        int pause = 0;
        // Pause items must be ordered by start. The loop uses, and does not sum, the total of the
        // last pause that began before index, and stops at the first that did not. With pauses at
        // 600 (total 120) and 2400 (total 300), index 1800 adds 120 seconds.
        for (ChartHelper.PauseItem item : report.getPauseItems()) {
            if (index > item.getStartSecond()) {
                pause = item.getTotalPauseSecond();
            } else {
                break;
            }
        }
        return originalTimeStamp + index + pause;
    }

    private int findIndex(long originalTimeStamp, SportRecord report) {
        List<GpsItemEntity> gpsItemEntityList = report.getGpsItems();

        // If no point reaches the timestamp, the last point is used.
        int index = gpsItemEntityList.size() - 1;

        for (int i = 0; i < gpsItemEntityList.size(); i++) {
            if (gpsItemEntityList.get(i).getTimestampInSecond() >= originalTimeStamp) {
                // Steps back to the last point before the target, so the point shown is not after
                // it, except when the first point already reaches it.
                index = (i == 0) ? 0 : i - 1;
                break;
            }
        }
        return index;
    }

    private float findSpeed(SportRecord report, long originalTimeStamp) {
        long[] xSorted = report.getSpeedChart().getxData();
        float[] y = report.getSpeedChart().getyData();

        // Unlike findIndex, this takes the first sample at or after the timestamp without stepping
        // back, and falls back to the last sample.
        int speedIndex = xSorted.length - 1;
        for (int j = 0; j < xSorted.length; j++) {
            if (xSorted[j] >= originalTimeStamp) {
                speedIndex = j;
                break;
            }
        }
        float speedInMeterPerSecond = y[speedIndex];

        // Cycling speed goes through UnitConverter, and indoor speed is multiplied by 3.6 to turn
        // metres per second into kilometres per hour; other modes return the stored value.
        if (ChartBuilder.isCyclingMode(report.getActivity())) {
            speedInMeterPerSecond = UnitConverter.convertSpeed(speedInMeterPerSecond);
        } else if (ChartBuilder.isIndoorMode(report.getActivity())) {
            speedInMeterPerSecond = (float) (speedInMeterPerSecond * 3.6);
        }
        return speedInMeterPerSecond;
    }

    private void showHeartRate(TimeChartViewEntity viewEntity, long originalTimeStamp) {
        if (viewEntity != null) {
            long[] xSorted = viewEntity.getxData();
            float[] y = viewEntity.getyData();
            // Stays 0 when no sample reaches the timestamp or the arrays differ in length, so 0bpm
            // is shown instead of the placeholder.
            float value = 0f;
            if (xSorted != null && y != null && xSorted.length == y.length) {
                for (int j = 0; j < xSorted.length; j++) {
                    if (xSorted[j] >= originalTimeStamp) {
                        value = y[j];
                        break;
                    }
                }
            }

            String heartRateValue = "--bpm";
            try {
                // Rounds half up, so 72.5 shows as 73bpm.
                heartRateValue = new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP) + "bpm";
            } catch (NumberFormatException exp) {
                // value is NaN or infinite; keep the placeholder
            }
            if (view != null) {
                view.showHeartRate(heartRateValue);
            }
        } else {
            String heartRateValue = "--bpm";
            if (view != null) {
                view.showHeartRate(heartRateValue);
            }
        }
    }

    private void showSpeed(GpsItemEntity gpsItemEntity, SportRecord report, long originalTimeStamp) {
        if (gpsItemEntity != null) {
            float speedInMeterPerSecond = findSpeed(report, originalTimeStamp);
            // Writes the converted speed back into the GPS entity taken from the record's list, so
            // the record itself changes.
            gpsItemEntity.setSpeedInMeterPerSecond(speedInMeterPerSecond);
            if (view != null) {
                view.showLocusPoint(new LocusPoint(gpsItemEntity, speedInMeterPerSecond));
            }
        } else {//GPS地图点为空时界面显示--
            if (view != null) {
                view.showSpeed("--");
            }
        }
    }

    private void showDistance(GpsItemEntity gpsItemEntity) {
        String strDistance = "--km";
        if (gpsItemEntity != null) {
            float distance = gpsItemEntity.getDistanceInMeter();
            // A negative distance keeps the --km placeholder.
            if (!(distance < 0)) {
                float distanceKm = distance / 1000f;
                // Above 999 km the value is cut to whole kilometres, so 1234567 m shows 1234km;
                // otherwise one decimal is kept, so 12345 m shows 12.3km.
                if (distanceKm > 999) {
                    strDistance = String.format("%d", (int) distanceKm) + "km";
                } else {
                    strDistance = String.format("%.1f", distanceKm) + "km";
                }
            }
        }
        if (view != null) {
            view.showDistance(strDistance);
        }
    }

    public float getDensityScale() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Same mapping as in ChartPresenter: 0.9 for high density, 0.7 for extra high and 0.5
        // otherwise.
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
