/*
 * Holds one GPS fix as plain fields: time, position, altitude, accuracy, speed and distance, each
 * with its unit in its name. It is serializable and extends IsGson. toBaiduLatLng converts the
 * stored WGS84 position into Baidu's BD09 coordinate system so it can be placed on a Baidu map.
 */
package com.yf.smart.weloopx.core.model.entity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.yf.smart.weloopx.core.model.entity.base.IsGson;

import java.io.Serializable;

/**
 * GPS 数据
 */

public class GpsItemEntity extends IsGson implements Serializable {
    long timestampInSecond;
    double longitudeInDegree;
    double latitudeInDegree;
    double altitudeInMeter;
    float accuracyInMeter;
    float speedInMeterPerSecond;
    float distanceInMeter;

    public float getDistanceInMeter() {
        return distanceInMeter;
    }

    public void setDistanceInMeter(float distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public double getLongitudeInDegree() {
        return longitudeInDegree;
    }

    public void setLongitudeInDegree(double longitudeInDegree) {
        this.longitudeInDegree = longitudeInDegree;
    }

    public double getLatitudeInDegree() {
        return latitudeInDegree;
    }

    public void setLatitudeInDegree(double latitudeInDegree) {
        this.latitudeInDegree = latitudeInDegree;
    }

    public double getAltitudeInMeter() {
        return altitudeInMeter;
    }

    public void setAltitudeInMeter(double altitudeInMeter) {
        this.altitudeInMeter = altitudeInMeter;
    }

    public float getAccuracyInMeter() {
        return accuracyInMeter;
    }

    public void setAccuracyInMeter(float accuracyInMeter) {
        this.accuracyInMeter = accuracyInMeter;
    }

    public float getSpeedInMeterPerSecond() {
        return speedInMeterPerSecond;
    }

    public void setSpeedInMeterPerSecond(float speedInMeterPerSecond) {
        this.speedInMeterPerSecond = speedInMeterPerSecond;
    }

    //*  WGS84转化为BD09为百度坐标
    public LatLng toBaiduLatLng() {
        // A new converter is built on each call; from(GPS) marks the input as raw WGS84
        // coordinates.
        CoordinateConverter baiduConverter = new  CoordinateConverter();
        baiduConverter.from(CoordinateConverter.CoordType.GPS);
        // LatLng takes latitude first and longitude second, the reverse of the usual x, y order.
        baiduConverter.coord(new LatLng(getLatitudeInDegree(), getLongitudeInDegree()));
        // The result is a new LatLng in BD09; this entity's own fields are left as they were.
        return baiduConverter.convert();
    }

}
