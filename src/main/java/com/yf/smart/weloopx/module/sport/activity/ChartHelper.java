package com.yf.smart.weloopx.module.sport.activity;

import android.graphics.PointF;

import com.yf.smart.weloopx.module.sport.entity.SportRecord;
import com.yf.smart.weloopx.module.sport.widget.ChartAxisData;

import java.util.ArrayList;
import java.util.List;

/**
 * Pauses of a record and the mapping of its timestamps onto the chart axis (sport seconds,
 * pauses left out).
 */
public class ChartHelper {

    /**
     * One pause: absolute start and end (s), the sport second it began at, and the pause seconds
     * up to and including it.
     */
    public static class PauseItem {
        public long startTime;
        public long endTime;
        public int startSecond;
        public int totalPauseSecond;
        public float pauseTime;
        public float resumeTime;

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getStartSecond() {
            return startSecond;
        }

        public int getTotalPauseSecond() {
            return totalPauseSecond;
        }

        public boolean isValid() {
            return endTime > startTime;
        }

        public float getPauseTime() {
            return pauseTime;
        }

        public float getResumeTime() {
            return resumeTime;
        }
    }

    /**
     * Builds the pause items from pause and continue times (s) of a record that started at
     * start. A pause without a continue lasts until end.
     */
    public static List<PauseItem> buildPauseItems(long start, long end, List<long[]> pauses) {
        List<PauseItem> items = new ArrayList<>();
        int total = 0;
        for (long[] p : pauses) {
            PauseItem item = new PauseItem();
            item.startTime = p[0];
            item.endTime = p[1] > 0 ? p[1] : end;
            if (!item.isValid()) {
                continue;
            }
            item.startSecond = (int) (item.startTime - start - total);
            item.pauseTime = item.startSecond;
            item.resumeTime = item.startSecond;
            total += (int) (item.endTime - item.startTime);
            item.totalPauseSecond = total;
            items.add(item);
        }
        return items;
    }

    /** Seconds of sport (pauses left out) from the record's start to t. */
    public static long toSportSecond(SportRecord record, long t) {
        long start = record.getActivity().getStartTimestampInSecond();
        long paused = 0;
        for (PauseItem item : record.getPauseItems()) {
            if (t >= item.endTime) {
                paused += item.endTime - item.startTime;
            } else if (t > item.startTime) {
                paused += t - item.startTime;
            }
        }
        return t - start - paused;
    }

    public static ChartAxisData buildAxisData(SportRecord record, long[] x) {
        ChartAxisData data = new ChartAxisData();
        data.xData = new float[x == null ? 0 : x.length];
        for (int i = 0; i < data.xData.length; i++) {
            data.xData[i] = toSportSecond(record, x[i]);
        }
        data.rangeStart = 0;
        data.rangeEnd = data.xData.length;
        return data;
    }

    public static List<PointF> toPoints(int rangeStart, int rangeEnd, float[] values) {
        List<PointF> points = new ArrayList<>();
        for (int i = rangeStart; values != null && i < rangeEnd && i < values.length; i++) {
            points.add(new PointF(i, values[i]));
        }
        return points;
    }
}
