/*
 * Holds a copy of a route's points and a current-point mark for a MapView. drawRoute replaces the
 * route and redraws an attached view, and updateCurrentPointMark chooses a point from that copy.
 */
package com.yf.smart.weloopx.module.base.helper;

import android.content.Context;
import android.os.Handler;

import com.baidu.mapapi.map.MapView;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.entity.GpsItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a record's route and the current point on a Baidu map view.
 */
public class RouteMapHelper {

    private static final String TAG = "RouteMapHelper";
    private final int mode;
    private MapView mapView;
    private final List<GpsItemEntity> route = new ArrayList<>();
    private GpsItemEntity currentPoint;

    public RouteMapHelper(Context context, int mode) {
        this.mode = mode;
    }

    public RouteMapHelper(Context context, Handler handler, int mode) {
        this(context, mode);
    }

    public void attachMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public void drawRoute(List<? extends GpsItemEntity> points) {
        // The list is replaced, not added to; null gives an empty route.
        route.clear();
        if (points != null) {
            route.addAll(points);
        }
        Logger.debug(TAG, "drawRoute, mode " + mode + ", points " + route.size());
        if (mapView != null) {
            mapView.invalidate();
        }
    }

    /** Marks the last route point at or before t (s). */
    public void updateCurrentPointMark(long t) {
        currentPoint = null;
        for (GpsItemEntity point : route) {
            // The first point is always taken, then any later point at or before t replaces it.
            // With timestamps 10, 20, 30 and t 25, point 20 is marked; with t 5 the first point
            // (10) stays marked; an empty route leaves null.
            if (point.getTimestampInSecond() <= t || currentPoint == null) {
                currentPoint = point;
            }
        }
    }
}
