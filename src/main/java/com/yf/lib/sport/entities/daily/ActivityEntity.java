/*
 * A serializable bean for one watch record. Each field is read and written through its own
 * accessor, with no checks, conversion or derived values. Units are fixed per field, seconds for
 * times and durations and centimetres or metres for distances, so callers convert before storing.
 * Nothing here checks that the end follows the start.
 */
package com.yf.lib.sport.entities.daily;

import java.io.Serializable;
import java.util.List;

/**
 * One record the watch keeps: a sport session or a sleep, with its times, counters and laps.
 */
public class ActivityEntity implements Serializable {

    /**
     * No serialVersionUID is declared, so Java serialization derives one from the class's shape.
     * Adding or removing a field changes that value, and copies serialized earlier no longer read
     * back.
     */
    private String uuid;
    private String deviceName;
    private int mode;
    private int subMode;
    private int metricInch;
    /**
     * Both timestamps are longs rather than ints, so values above 2147483647 seconds fit.
     */
    private long startTimestampInSecond;
    private long endTimestampInSecond;
    /**
     * As bytes, both offsets are limited to -128..127 units of fifteen minutes, that is -32 to
     * +31.75 hours. A larger value wraps when the caller casts it to byte.
     */
    private byte startTimezoneIn15Minutes;
    private byte endTimezoneIn15Minutes;
    /**
     * Lap distance is an int in centimetres, while total distance is a float in metres, so a 400 m
     * lap is stored here as 40000.
     */
    private int lapDistanceInCm;
    private float distanceInMeter;
    /**
     * durationInSecond and sportDurationInSecond are set independently, and nothing here keeps one
     * at or below the other.
     */
    private int durationInSecond;
    private int sportDurationInSecond;
    private int calorie;
    private int declineInMeter;
    private int elevationInMeter;
    private int dsTimesInSecond;
    private int lsTimesInSecond;
    private int wakeTimesInSecond;
    /**
     * An opaque string that this class neither parses nor checks.
     */
    private String graphValue;
    /**
     * The lap marks are held by reference: the setter keeps the caller's list and the getter
     * returns that same list, so a change made through either shows in this record. LapSpeedEntity
     * is Serializable, so the list serializes whenever its implementation does.
     */
    private List<LapSpeedEntity> w4LapSpeedList;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSubMode() {
        return subMode;
    }

    public void setSubMode(int subMode) {
        this.subMode = subMode;
    }

    public void setMetricInch(int metricInch) {
        this.metricInch = metricInch;
    }

    public long getStartTimestampInSecond() {
        return startTimestampInSecond;
    }

    public void setStartTimestampInSecond(long startTimestampInSecond) {
        this.startTimestampInSecond = startTimestampInSecond;
    }

    public long getEndTimestampInSecond() {
        return endTimestampInSecond;
    }

    public void setEndTimestampInSecond(long endTimestampInSecond) {
        this.endTimestampInSecond = endTimestampInSecond;
    }

    public byte getStartTimezoneIn15Minutes() {
        return startTimezoneIn15Minutes;
    }

    public void setStartTimezoneIn15Minutes(byte startTimezoneIn15Minutes) {
        this.startTimezoneIn15Minutes = startTimezoneIn15Minutes;
    }

    public void setEndTimezoneIn15Minutes(byte endTimezoneIn15Minutes) {
        this.endTimezoneIn15Minutes = endTimezoneIn15Minutes;
    }

    public int getLapDistanceInCm() {
        return lapDistanceInCm;
    }

    public void setLapDistanceInCm(int lapDistanceInCm) {
        this.lapDistanceInCm = lapDistanceInCm;
    }

    public float getDistanceInMeter() {
        return distanceInMeter;
    }

    public void setDistanceInMeter(float distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public void setDurationInSecond(int durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    public int getSportDurationInSecond() {
        return sportDurationInSecond;
    }

    public void setSportDurationInSecond(int sportDurationInSecond) {
        this.sportDurationInSecond = sportDurationInSecond;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDeclineInMeter() {
        return declineInMeter;
    }

    public void setDeclineInMeter(int declineInMeter) {
        this.declineInMeter = declineInMeter;
    }

    public int getElevationInMeter() {
        return elevationInMeter;
    }

    public void setElevationInMeter(int elevationInMeter) {
        this.elevationInMeter = elevationInMeter;
    }

    public int getDsTimesInSecond() {
        return dsTimesInSecond;
    }

    public void setDsTimesInSecond(int dsTimesInSecond) {
        this.dsTimesInSecond = dsTimesInSecond;
    }

    public int getLsTimesInSecond() {
        return lsTimesInSecond;
    }

    public void setLsTimesInSecond(int lsTimesInSecond) {
        this.lsTimesInSecond = lsTimesInSecond;
    }

    public int getWakeTimesInSecond() {
        return wakeTimesInSecond;
    }

    public void setWakeTimesInSecond(int wakeTimesInSecond) {
        this.wakeTimesInSecond = wakeTimesInSecond;
    }

    public String getGraphValue() {
        return graphValue;
    }

    public void setGraphValue(String graphValue) {
        this.graphValue = graphValue;
    }

    public List<LapSpeedEntity> getW4LapSpeedList() {
        return w4LapSpeedList;
    }

    public void setW4LapSpeedList(List<LapSpeedEntity> w4LapSpeedList) {
        this.w4LapSpeedList = w4LapSpeedList;
    }
}
