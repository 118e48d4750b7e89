/*
 * Stores one activity or sleep record with its totals, its start and end times, and packed lists
 * kept as strings. The lap-speed and sleep-curve strings are written as the bracketed text of
 * Arrays.toString and read back through IntArrayCodec.decode as flat integer arrays of value
 * pairs. composeActivity merges another record of the same mode into this one, summing counts,
 * merging the sleep curves in time order and widening the time span. Timestamps are handled as
 * seconds, as the minute arithmetic in getSleepCurveItem shows.
 */
package com.yf.smart.weloopx.core.model.entity.device;

import android.text.TextUtils;

import com.yf.lib.util.DateFormatter;
import com.yf.lib.util.IntArrayCodec;
import com.yf.lib.w4.sport.W4LapSpeed;
import com.yf.lib.w4.sport.W4Parser;
import com.yf.lib.w4.sport.W4SleepCurveItem;
import com.yf.lib.w4.sport.W4SleepMergeResult;
import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.io.Serializable;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityEntity extends IsGson implements Serializable {
    protected String uuid;
    protected String startTimeStr;
    protected String endTimeStr;

    protected int calorie;
    protected String w4LapSpeed;
    protected int distance;
    protected int pace;
    protected int mode;

    protected int dsTimes;
    protected int lsTimes;
    protected int wakeNum;
    protected int wakeTimes;
    protected int stepCount;
    protected String locusInfo;
    protected String graphValue;
    /**
     * Defaults to true; only the setter changes it.
     */
    protected boolean isFullData = true;
    protected long startTimestamp;
    protected long endTimestamp;
    protected String runDetailUrl;


    public String getW4LapSpeed() {
        return w4LapSpeed;
    }

    public List<W4LapSpeed> getW4LapSpeedList() {
        List<W4LapSpeed> results = null;
        // Pairs are read as distance in centimeters, then duration in seconds; with no data the
        // method returns null rather than an empty list.
        int[] data = IntArrayCodec.decode(w4LapSpeed);
        if (data != null && data.length > 0) {
            results = new ArrayList<>();
            for (int i = 0; (i * 2) < data.length; i++) {
                W4LapSpeed sleep = new W4LapSpeed();
                sleep.distanceInCm = data[i * 2];
                sleep.durationInSecond = data[i * 2 + 1];
                results.add(sleep);
            }
        }
        return results;
    }

    public void setW4LapSpeed(String w4LapSpeed) {
        this.w4LapSpeed = w4LapSpeed;
    }

    public void setW4LapSpeedList(List<W4LapSpeed> w4LapSpeeds) {
        // A null or empty list leaves the stored string unchanged instead of clearing it.
        if (w4LapSpeeds != null && w4LapSpeeds.size() > 0) {
            // Each lap takes two ints, so laps of 100000 cm in 360 s and 100000 cm in 350 s become
            // the string "[100000, 360, 100000, 350]".
            IntBuffer intBuffer = IntBuffer.allocate(w4LapSpeeds.size() * 2);
            for (W4LapSpeed sleep : w4LapSpeeds) {
                intBuffer.put(sleep.distanceInCm);
                intBuffer.put(sleep.durationInSecond);
            }
            w4LapSpeed = Arrays.toString(intBuffer.array());
        }
    }

    public boolean isFullData() {
        return isFullData;
    }

    public void setFullData(boolean fullData) {
        isFullData = fullData;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public int getPace() {
        return pace;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDsTimes() {
        return dsTimes;
    }

    public void setDsTimes(int dsTimes) {
        this.dsTimes = dsTimes;
    }

    public int getLsTimes() {
        return lsTimes;
    }

    public void setLsTimes(int lsTimes) {
        this.lsTimes = lsTimes;
    }

    public int getWakeNum() {
        return wakeNum;
    }

    public void setWakeNum(int wakeNum) {
        this.wakeNum = wakeNum;
    }

    public int getWakeTimes() {
        return wakeTimes;
    }

    public void setWakeTimes(int wakeTimes) {
        this.wakeTimes = wakeTimes;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getLocusInfo() {
        return locusInfo;
    }

    public void setLocusInfo(String locusInfo) {
        this.locusInfo = locusInfo;
    }

    public String getGraphValue() {
        return graphValue;
    }

    public void setGraphValue(String graphValue) {
        this.graphValue = graphValue;
    }

    /**
     * Uses the same pair layout that getSleepCurveItem reads: the offset in minutes, then the
     * sleep type cast to int.
     */
    public void setGraphValue(List<W4SleepCurveItem> list) {
        IntBuffer intBuffer = IntBuffer.allocate(list.size() * 2);
        for (W4SleepCurveItem curve : list) {
            intBuffer.put(curve.offsetInMinute);
            intBuffer.put((int) curve.sleepType);
        }
        graphValue = Arrays.toString(intBuffer.array());
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
        // Keeps the display string in step with the timestamp; composeActivity assigns
        // startTimestamp directly, which leaves this string as it was.
        this.startTimeStr = DateFormatter.format("yyyy-MM-dd HH:mm", startTimestamp);
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
        this.endTimeStr = DateFormatter.format("yyyy-MM-dd HH:mm", endTimestamp);
    }

    public int getDuration() {
        // The difference is in the timestamps' own unit and is cast to int.
        return (int) (endTimestamp - startTimestamp);
    }

    public void composeActivity(ActivityEntity optEntity) {
        // Records of different modes are ignored entirely.
        if (mode == optEntity.mode) {
            // The four sleep totals summed here are replaced by the merge result whenever a curve
            // merge runs below.
            this.dsTimes += optEntity.dsTimes;
            this.lsTimes += optEntity.lsTimes;
            this.wakeNum += optEntity.wakeNum;
            this.wakeTimes += optEntity.wakeTimes;
            this.stepCount += optEntity.stepCount;
            this.calorie += optEntity.calorie;
            this.distance += optEntity.distance;

            // The graph merge runs before the time span is widened, because getSleepCurveItem
            // measures this record's last segment from its current start and end. The record that
            // ends later supplies the later part of the curve.
            if (endTimestamp < optEntity.endTimestamp) {
                composeAfterGraph(optEntity);
            } else {
                composeBeforeGraph(optEntity);
            }


            if (startTimestamp > optEntity.startTimestamp) {
                this.startTimestamp = optEntity.startTimestamp;
            }
            // The route detail link and the locus are taken from the other record only when this
            // one has none, so an existing value is never replaced.
            if (TextUtils.isEmpty(runDetailUrl) && !TextUtils.isEmpty(optEntity.runDetailUrl)) {
                this.runDetailUrl = optEntity.runDetailUrl;
            }
            if (TextUtils.isEmpty(locusInfo) && !TextUtils.isEmpty(optEntity.locusInfo)) {
                this.locusInfo = optEntity.locusInfo;
            }
            if (endTimestamp < optEntity.endTimestamp) {
                endTimestamp = optEntity.endTimestamp;
            }
        }
    }

    public void composeBeforeGraph(ActivityEntity optEntity) {
        // With no curve on either side there is nothing to merge, so the totals summed in
        // composeActivity stand.
        if (graphValue == null && optEntity.graphValue == null) {
            return;
        }
        List<W4SleepCurveItem> newCurveList = optEntity.getSleepCurveItem();
        List<W4SleepCurveItem> oldCurveList = getSleepCurveItem();

        if (newCurveList.size() > 0 || oldCurveList.size() > 0) {
            // The other record's curve is passed first, because it is the earlier one when
            // composeActivity reaches this method.
            W4SleepMergeResult res = W4Parser.mergeSleepCurve(newCurveList, oldCurveList);
            setGraphValue(res.w4Sleep.curve);

            this.wakeNum = res.w4Sleep.awakeCount;
            this.wakeTimes = res.w4Sleep.awakeTimeInSecond;
            this.dsTimes = res.w4Sleep.deepTimeInSecond;
            this.lsTimes = res.w4Sleep.lightTimeInSecond;
        }
    }

    public void composeAfterGraph(ActivityEntity optEntity) {
        if (graphValue == null && optEntity.graphValue == null) {
            return;
        }

        List<W4SleepCurveItem> oldCurveList = getSleepCurveItem();
        List<W4SleepCurveItem> newCurveList = optEntity.getSleepCurveItem();

        if (newCurveList.size() > 0 || oldCurveList.size() > 0) {
            // Here this record's curve is passed first, being the one that ends earlier.
            W4SleepMergeResult res = W4Parser.mergeSleepCurve(oldCurveList, newCurveList);
            setGraphValue(res.w4Sleep.curve);
            this.wakeNum = res.w4Sleep.awakeCount;
            this.wakeTimes = res.w4Sleep.awakeTimeInSecond;
            this.dsTimes = res.w4Sleep.deepTimeInSecond;
            this.lsTimes = res.w4Sleep.lightTimeInSecond;
        }
    }

    public List<W4SleepCurveItem> getSleepCurveItem() {
        int[] data = IntArrayCodec.decode(graphValue);
        W4SleepCurveItem curve = null;
        List<W4SleepCurveItem> list = new ArrayList<>();
        if (data != null && data.length > 0) {
            // Entries come in pairs of offset and sleep type; each entry's length is the gap to
            // the next offset, and the last one runs to the record's end.
            for (int i = 0; (i * 2) < data.length; i++) {
                curve = new W4SleepCurveItem();
                curve.offsetInMinute = (short) data[i * 2];
                curve.sleepType = (byte) data[i * 2 + 1];
                if (i > 0) {
                    W4SleepCurveItem preCurve = list.get(i - 1);
                    // For data [0, 1, 30, 2] the first entry gets a length of 30 - 0 = 30 once the
                    // second is read.
                    preCurve.lengthInMinute = (short) (curve.offsetInMinute - preCurve.offsetInMinute);
                }
                list.add(curve);
            }
            if (curve != null) {
                // Adding 59 before dividing rounds a partial minute up: start 0 and end 3601 give
                // 3660 / 60 = 61 minutes, so a last offset of 45 gets a length of 16.
                long seconds = endTimestamp - startTimestamp + 59;
                short lenInMinute = (short) (seconds / 60);
                lenInMinute -= curve.offsetInMinute;
                curve.lengthInMinute = lenInMinute;
            }
        }
        return list;
    }

    public String getRunDetailUrl() {
        // Null is returned as an empty string, so callers need no null check.
        return runDetailUrl == null ? "" : runDetailUrl;
    }

    public void setRunDetailUrl(String runDetailUrl) {
        this.runDetailUrl = runDetailUrl;
    }
}
