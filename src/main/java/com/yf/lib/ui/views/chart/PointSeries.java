/*
 * Keeps points in insertion order in one list; getPoints returns that live list, so changes made
 * to it change the series.
 */
package com.yf.lib.ui.views.chart;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Points in chart coordinates.
 */
public class PointSeries {

    private List<PointF> points = new ArrayList<>();

    public void addPoint(PointF point) {
        points.add(point);
    }

    public void clearPoints() {
        points.clear();
    }

    public List<PointF> getPoints() {
        return points;
    }
}
