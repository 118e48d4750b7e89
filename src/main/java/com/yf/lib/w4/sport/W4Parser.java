package com.yf.lib.w4.sport;

import java.util.List;

/**
 * Reckonings on the watch's records.
 */
public class W4Parser {

    /** Distance of one minute at a cadence (steps per minute) with a stride in cm. */
    public static float getDistanceInCmOfMinuteStep(int stepsPerMinute, short strideInCm) {
        return (float) stepsPerMinute * strideInCm;
    }

    /**
     * Joins two sleep curves: the later one follows the earlier one, its offsets moved past the
     * earlier curve's end; the totals are counted on the joined curve.
     */
    public static W4SleepMergeResult mergeSleepCurve(List<W4SleepCurveItem> earlier, List<W4SleepCurveItem> later) {
        W4SleepMergeResult result = new W4SleepMergeResult();
        int shift = 0;
        for (W4SleepCurveItem item : earlier) {
            result.w4Sleep.curve.add(item);
            shift = Math.max(shift, item.offsetInMinute + item.lengthInMinute);
        }
        for (W4SleepCurveItem item : later) {
            W4SleepCurveItem moved = new W4SleepCurveItem();
            moved.offsetInMinute = (short) (item.offsetInMinute + shift);
            moved.lengthInMinute = item.lengthInMinute;
            moved.sleepType = item.sleepType;
            result.w4Sleep.curve.add(moved);
        }
        for (W4SleepCurveItem item : result.w4Sleep.curve) {
            int seconds = item.lengthInMinute * 60;
            if (item.sleepType == W4SleepCurveItem.TYPE_DEEP) {
                result.w4Sleep.deepTimeInSecond += seconds;
            } else if (item.sleepType == W4SleepCurveItem.TYPE_LIGHT) {
                result.w4Sleep.lightTimeInSecond += seconds;
            } else {
                result.w4Sleep.awakeCount++;
                result.w4Sleep.awakeTimeInSecond += seconds;
            }
        }
        return result;
    }
}
