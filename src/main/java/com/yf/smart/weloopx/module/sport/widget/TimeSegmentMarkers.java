/*
 * Keeps two int arrays that run parallel to a list of pause items and record a value for each
 * pause's start and end, with one cursor per array. The fill methods move a cursor forward from
 * reset(), and the backfill methods move it backward from resetToEnd(). Each walk marks items
 * until one's time passes the given time, or until an item is null or invalid. Every call does
 * nothing when the list size differs from the array length.
 */
package com.yf.smart.weloopx.module.sport.widget;

import com.yf.smart.weloopx.module.sport.activity.ChartHelper;

import java.util.List;

public class TimeSegmentMarkers {

    private int[] startMarks;
    private int[] endMarks;
    private int startIndex = 0, endIndex = 0;

    public TimeSegmentMarkers(int size) {
        startMarks = new int[size];
        endMarks = new int[size];
        reset();
    }

    public int[] getStartMarks() {
        return startMarks;
    }

    /**
     * Only the cursors move; values already in the arrays stay.
     */
    public void reset(){
        endIndex = 0;
        startIndex = 0;
    }

    public void resetToEnd() {
        endIndex = endMarks.length - 1;
        startIndex = startMarks.length - 1;
    }

    public int[] getEndMarks() {
        return endMarks;
    }

    /**
     * Example after resetToEnd() with start times 10, 20, 30: backfillStart(15, 7, items) marks
     * indexes 2 and 1 with 7. It stops at 10 < 15 and leaves startIndex at 0.
     */
    public void backfillStart(long time, int realValue, List<ChartHelper.PauseItem> pauseItems){
        if (startMarks == null || startIndex < 0 || startMarks.length != pauseItems.size()) {
            return;
        }
        while (startIndex >= 0) {
            ChartHelper.PauseItem item = pauseItems.get(startIndex);
            if (item == null || !item.isValid() || item.getStartTime() < time) {
                break;
            }
            startMarks[startIndex] = realValue;
            --startIndex;
        }
    }

    public void backfillEnd(long time, int realValue, List<ChartHelper.PauseItem> pauseItems) {
        if (endMarks == null || endIndex < 0 || endMarks.length != pauseItems.size()) {
            return;
        }
        while (endIndex >= 0) {
            ChartHelper.PauseItem item = pauseItems.get(endIndex);
            if (item == null || !item.isValid() || item.getEndTime() < time) {
                break;
            }
            endMarks[endIndex] = realValue;
            --endIndex;
        }
    }

    /**
     * Example after reset() with start times 10, 20, 30: fillStart(25, 5, items) stores 4 and 3 at
     * indexes 0 and 1. It stops at 30 > 25 and leaves startIndex at 2, where a later call resumes.
     */
    public void fillStart(long time, int realValue, List<ChartHelper.PauseItem> pauseItems) {
        if (startMarks == null || startIndex >= startMarks.length || startMarks.length != pauseItems.size()) {
            return;
        }
        while (startIndex < pauseItems.size()) {
            ChartHelper.PauseItem item = pauseItems.get(startIndex);
            if (item == null || !item.isValid() || item.getStartTime() > time) {
                break;
            }
            // the value is lowered once more for every filled mark
            if (realValue > 0) {
                realValue--;
            }
            startMarks[startIndex] = realValue;
            ++startIndex;
        }
    }

    public void fillEnd(long time, int realValue, List<ChartHelper.PauseItem> pauseItems) {
        if (endMarks == null || endIndex >= endMarks.length || endMarks.length != pauseItems.size()) {
            return;
        }
        while (endIndex < pauseItems.size()) {
            ChartHelper.PauseItem item = pauseItems.get(endIndex);
            if (item == null || !item.isValid() || item.getEndTime() > time) {
                break;
            }
            endMarks[endIndex] = realValue;
            ++endIndex;
        }
    }

}
