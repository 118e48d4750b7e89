/*
 * Tracks the state of one ride: a start/on/end status, the latest location, the location status,
 * the start time and the running track distance. Each fix passed to addNewLocation first goes into
 * a bounded cache of recent fixes. It then adds its straight-line distance from the previous fix
 * to the total and replaces its own speed with the cache's average speed. Cache size and
 * connection interval come from the shared SportConfig singleton, not from this object.
 */
package com.yf.smart.weloopx.module.base.sportsupport;

import android.location.Location;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.yf.lib.bluetooth.protocol.entity.LocationStatus;
import com.yf.smart.weloopx.core.model.SportConfig;
import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含骑行中一些状态信息，包括计时、记录最近几次位置计算平均速度等
 */
public class RidingContext extends IsGson {

    private static final String TAG = "RidingContext";
    /**
     * Values for status. A new context starts at RIDING_START.
     */
    public static final int RIDING_START = 0;
    public static final int RIDING_ON = 1;
    public static final int RIDING_END = 2;
    //骑行状态
    int status = RIDING_START;
    //成功的时间戳（单位s）
    long successTimeStampInSecond;
    //当前定位信息
    LocationItem locationItem;
    //定位状态
    LocationStatus locationStatus = LocationStatus.locating;
    //本次运动开始时间
    long startTimeInSecond;
    //运动的总轨迹距离（单位米）
    double distanceInMeter;

    //最近几次位置信息（用于计算平均速度，大小由配置确定）
    List<LocationItem> lastLocationCache = new ArrayList<>();

    public long getSuccessTimeStampInSecond() {
        return successTimeStampInSecond;
    }

    public void setSuccessTimeStampInSecond(long successTimeStampInSecond) {
        this.successTimeStampInSecond = successTimeStampInSecond;
    }

    /**
     * 获取间隔时间
     */
    public int getConnIntervalInSecond() {
        // Read from the global SportConfig on each call, so a config change shows up at once.
        return SportConfig.getInstance().getConnIntervalInSecond();
    }

    public LocationItem getLocationItem() {
        return locationItem;
    }

    public void setLocationItem(LocationItem locationItem) {
        this.locationItem = locationItem;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartTimeInSecond() {
        return startTimeInSecond;
    }

    public void setStartTimeInSecond(long startTimeInSecond) {
        this.startTimeInSecond = startTimeInSecond;
    }

    public double getDistanceInMeter() {
        return distanceInMeter;
    }

    public void setDistanceInMeter(double distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }

    public LocationStatus getLocationStatus() {
        return locationStatus;
    }

    public void setLocationStatus(LocationStatus locationStatus) {
        this.locationStatus = locationStatus;
    }

    /**
     * 添加新位置，将更新轨迹距离
     */
    public void addNewLocation(Location location) {

        LocationItem locationItem = new LocationItem(location);
        //更新位置缓存
        addNewLocationItemToCache(new LocationItem(location));
        //更新最新位置、距离
        if (getLocationItem() != null) {
            // Baidu DistanceUtil measures the direct distance between the previous and new
            // coordinates, so curves between two fixes are not counted.
            double distanceBetween2points =
                    DistanceUtil.getDistance(
                            new LatLng(
                                    getLocationItem().getLatInDegree(),
                                    getLocationItem().getLonInDegree()),
                            new LatLng(
                                    locationItem.getLatInDegree(),
                                    locationItem.getLonInDegree()));
            Log.v(TAG, "getDistanceInMeter()=" + getDistanceInMeter() + " distance=" + distanceBetween2points);
            setDistanceInMeter(getDistanceInMeter() + distanceBetween2points);

            //计算平均速度
            float sumSpeed = 0;
            // The cache already holds the new fix, so it counts in the average; for example,
            // cached speeds 2, 3 and 4 m/s give 3 m/s.
            for (LocationItem item : lastLocationCache)
                sumSpeed += item.getSpeedInMeterPerSecond();
            locationItem.setSpeedInMeterPerSecond(sumSpeed / lastLocationCache.size());
        }
        setLocationItem(locationItem);
    }

    /**
     * Once the cache reaches the configured size, each add drops the oldest entry at index 0. For
     * example, with a size of 5, the sixth add removes the first fix, so only the latest five
     * remain.
     */
    public synchronized void addNewLocationItemToCache(LocationItem item) {
        //仅保留指定数量的
        if (lastLocationCache.size() >= SportConfig.getInstance().getLocationCacheSize())
            lastLocationCache.remove(0);
        lastLocationCache.add(item);
    }

}
