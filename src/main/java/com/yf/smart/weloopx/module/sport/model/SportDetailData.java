/*
 * Serializable holder of one activity's detail for the older screens: its summary, GPS points,
 * pace circles, and its speed, altitude and heart-rate curves. RunningDetailPresenter.buildDetail
 * fills it. A curve stays null when its source has no data, and buildDetail sets both heart-rate
 * fields to the same object.
 */
package com.yf.smart.weloopx.module.sport.model;

import com.yf.smart.weloopx.core.model.entity.GpsItemEntity;
import com.yf.smart.weloopx.core.model.entity.TimeChartViewEntity;
import com.yf.smart.weloopx.core.model.entity.device.ActivityEntity;
import com.yf.smart.weloopx.core.model.entity.sport.PaceCircleEntity;

import java.io.Serializable;
import java.util.List;

/**
 * One run or ride as the older detail screens show it: the record, its route, laps and curves.
 */
public class SportDetailData implements Serializable {

    /** A time curve (x in seconds since the epoch) with its average. */
    public static class Stats extends TimeChartViewEntity {

        /**
         * Returns what getxData returns, under this class's own name.
         */
        public long[] getXValues() {
            return getxData();
        }

        /**
         * Returns what getyData returns, under this class's own name.
         */
        public float[] getYData() {
            return getyData();
        }
    }

    /**
     * The activity entity that buildDetail was given, not a copy made there.
     */
    private ActivityEntity summary;
    /**
     * Route points in the order of the parsed locus JSON; buildDetail sets an empty list rather
     * than null.
     */
    private List<GpsItemEntity> gpsPoints;
    private List<PaceCircleEntity> paceCircles;
    /**
     * Null when buildDetail found neither route points nor laps.
     */
    private Stats speedStats;
    private Stats altitudeStats;
    /**
     * The same object as heartRateChartData when set by buildDetail; null when no readings fell
     * within the run.
     */
    private Stats heartRateStats;
    private Stats heartRateChartData;

    public ActivityEntity getSummary() {
        return summary;
    }

    public void setSummary(ActivityEntity summary) {
        this.summary = summary;
    }

    public List<GpsItemEntity> getGpsPoints() {
        return gpsPoints;
    }

    public void setGpsPoints(List<GpsItemEntity> gpsPoints) {
        this.gpsPoints = gpsPoints;
    }

    public List<PaceCircleEntity> getPaceCircles() {
        return paceCircles;
    }

    public void setPaceCircles(List<PaceCircleEntity> paceCircles) {
        this.paceCircles = paceCircles;
    }

    /** Speed in m/s. */
    public Stats getSpeedStats() {
        return speedStats;
    }

    public void setSpeedStats(Stats speedStats) {
        this.speedStats = speedStats;
    }

    /** Altitude in metres. */
    public Stats getAltitudeStats() {
        return altitudeStats;
    }

    public void setAltitudeStats(Stats altitudeStats) {
        this.altitudeStats = altitudeStats;
    }

    /**
     * Heart-rate readings within the activity's span, with their average; null when none were
     * found.
     */
    public Stats getHeartRateStats() {
        return heartRateStats;
    }

    public void setHeartRateStats(Stats heartRateStats) {
        this.heartRateStats = heartRateStats;
    }

    public Stats getHeartRateChartData() {
        return heartRateChartData;
    }

    public void setHeartRateChartData(Stats heartRateChartData) {
        this.heartRateChartData = heartRateChartData;
    }
}
