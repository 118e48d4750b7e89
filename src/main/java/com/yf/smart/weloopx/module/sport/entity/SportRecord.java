/*
 * Gathers an activity with its GPS points, pauses, pace circles, lap speeds and six time charts,
 * all filled in from outside. Several getter pairs read a single field (getActivity and
 * getActivityEntity, getLocusList and getGpsItems, getSpeedChart and getSpeedCurve,
 * getAltitudeChart and getAltitudeCurve), so a value set under one name is seen under both. Lists
 * start empty and are returned without copying, so a caller's changes land in the record; curves
 * start null.
 */
package com.yf.smart.weloopx.module.sport.entity;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.PaceCircleEntity;
import com.yf.lib.sport.entities.sport.SwimLapEntity;
import com.yf.lib.sport.entities.ui.TimeChartViewEntity;
import com.yf.smart.weloopx.module.sport.activity.ChartHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One sport record with what the detail screen draws from it; a curve is null when the record
 * has no data for it.
 */
public class SportRecord {

    /**
     * Null until setActivityEntity is called; ChartHelper.toSportSecond, AnaerobicFragment and
     * DetailFragment call methods on it without a null check, so it must be set before any of them
     * runs.
     */
    private ActivityEntity activityEntity;
    private List<GpsItemEntity> gpsItems = new ArrayList<>();
    /**
     * toSportSecond walks these pauses to subtract paused time. AnaerobicFragment reads them in
     * list order as boundaries between consecutive sets, so they need to be in time order.
     */
    private List<ChartHelper.PauseItem> pauseItems = new ArrayList<>();
    private List<PaceCircleEntity> paceCircles = new ArrayList<>();
    private List<SwimLapEntity> lapSpeeds = new ArrayList<>();
    private TimeChartViewEntity speedCurve;
    private TimeChartViewEntity altitudeCurve;
    /**
     * When this is null, DetailFragment leaves out its heart-rate row.
     */
    private TimeChartViewEntity heartRateChart;
    private TimeChartViewEntity rangeChart;
    private TimeChartViewEntity cadenceCurve;
    private TimeChartViewEntity paceTrendCurve;

    public ActivityEntity getActivityEntity() {
        return activityEntity;
    }

    /**
     * Same field as getActivityEntity.
     */
    public ActivityEntity getActivity() {
        return activityEntity;
    }

    public void setActivityEntity(ActivityEntity activityEntity) {
        this.activityEntity = activityEntity;
    }

    /**
     * Same list as getGpsItems.
     */
    public List<GpsItemEntity> getLocusList() {
        return gpsItems;
    }

    public List<GpsItemEntity> getGpsItems() {
        return gpsItems;
    }

    public void setGpsItems(List<GpsItemEntity> gpsItems) {
        this.gpsItems = gpsItems;
    }

    public List<ChartHelper.PauseItem> getPauseItems() {
        return pauseItems;
    }

    /**
     * Stores the list by reference; toSportSecond and AnaerobicFragment loop over it without a
     * null check.
     */
    public void setPauseItems(List<ChartHelper.PauseItem> pauseItems) {
        this.pauseItems = pauseItems;
    }

    public List<PaceCircleEntity> getPaceCircles() {
        return paceCircles;
    }

    public void setPaceCircles(List<PaceCircleEntity> paceCircles) {
        this.paceCircles = paceCircles;
    }

    public List<SwimLapEntity> getLapSpeeds() {
        return lapSpeeds;
    }

    public void setLapSpeeds(List<SwimLapEntity> lapSpeeds) {
        this.lapSpeeds = lapSpeeds;
    }

    /**
     * Same field as getSpeedCurve.
     */
    public TimeChartViewEntity getSpeedChart() {
        return speedCurve;
    }

    public TimeChartViewEntity getSpeedCurve() {
        return speedCurve;
    }

    public void setSpeedCurve(TimeChartViewEntity speedCurve) {
        this.speedCurve = speedCurve;
    }

    /**
     * Same field as getAltitudeCurve.
     */
    public TimeChartViewEntity getAltitudeChart() {
        return altitudeCurve;
    }

    public TimeChartViewEntity getAltitudeCurve() {
        return altitudeCurve;
    }

    public void setAltitudeCurve(TimeChartViewEntity altitudeCurve) {
        this.altitudeCurve = altitudeCurve;
    }

    public TimeChartViewEntity getHeartRateChart() {
        return heartRateChart;
    }

    public void setHeartRateChart(TimeChartViewEntity heartRateChart) {
        this.heartRateChart = heartRateChart;
    }

    public TimeChartViewEntity getRangeChart() {
        return rangeChart;
    }

    public void setRangeChart(TimeChartViewEntity rangeChart) {
        this.rangeChart = rangeChart;
    }

    public TimeChartViewEntity getCadenceCurve() {
        return cadenceCurve;
    }

    public void setCadenceCurve(TimeChartViewEntity cadenceCurve) {
        this.cadenceCurve = cadenceCurve;
    }

    public TimeChartViewEntity getPaceTrendCurve() {
        return paceTrendCurve;
    }

    public void setPaceTrendCurve(TimeChartViewEntity paceTrendCurve) {
        this.paceTrendCurve = paceTrendCurve;
    }
}
