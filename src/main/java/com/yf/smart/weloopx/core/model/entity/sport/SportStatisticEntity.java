/*
 * Holds one sport summary for a period starting at startTimeStampInSecond, with totals for
 * calories, time, distance, session count and groups, and derives display values from them.
 * getSpeedText and getAvgGroupCount compute on every read from the stored totals, so their results
 * change as soon as the setters change time, distance, count or groupCount.
 */
package com.yf.smart.weloopx.core.model.entity.sport;

import com.yf.lib.crypto.DateUtils;
import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;

public class SportStatisticEntity extends IsGson implements Serializable {

    /**
     * The value codes 0 to 3 follow declaration order from YEAR to DAY; the timeType field below
     * is a plain int, not this enum.
     */
    public enum TimeType {

        YEAR(0),
        MONTH(1),
        WEEK(2),
        DAY(3);

        public int value;

        TimeType(int value) {
            this.value = value;
        }
    }

    private long startTimeStampInSecond;
    private int group;
    private int timeType;
    private int mode;
    private int calorie;
    //运动时长统计
    private long time;
    //运动距离统计
    private long distance;
    //运动次数统计
    private int count;
    //运动平均速度统计
    private int speedAverage;
    //平均运动组数
    private int groupAverage;
    //运动总组数
    private int groupCount;

    public long getStartTimeStampInSecond() {
        return startTimeStampInSecond;
    }

    public void setStartTimeStampInSecond(long startTimeStampInSecond) {
        this.startTimeStampInSecond = startTimeStampInSecond;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getGroup() {
        return group;
    }

    public void setGroupAverage(int groupAverage) {
        this.groupAverage = groupAverage;
    }

    public int getGroupAverage() {
        return groupAverage;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Despite the InKm name, this pair reads and writes the raw speedAverage field with no unit
     * conversion; getPaceText formats the same stored value.
     */
    public int getSpeedAverageInKm() {
        return speedAverage;
    }

    public void setSpeedAverageInKm(int speedAverage) {
        this.speedAverage = speedAverage;
    }

    public String getPaceText() {
        return DateUtils.formatPace(speedAverage);
    }

    /**
     * Returns distance times 3.6 divided by time with one decimal, using the default locale's
     * number format; for example distance 5000 and time 1800 give 10.0. A zero time returns "0"
     * because the float division would otherwise give Infinity or NaN.
     */
    public String getSpeedText() {

        if (time == 0) {
            return "0";
        } else {
            float speed = distance * 3.6f / time;
            return String.format("%.1f", speed);
        }
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    /**
     * Averages groups per session to one decimal: groupCount 7 and count 3 give round(70 / 3 =
     * 23.33) = 23, then 2.3. A zero groupCount returns 0 without dividing.
     */
    public float getAvgGroupCount() {
        if (groupCount == 0) {
            return 0;
        } else {
            float f = (float) (Math.round(groupCount * 10.0f / count)) / 10;
            return f;
        }
    }
}
