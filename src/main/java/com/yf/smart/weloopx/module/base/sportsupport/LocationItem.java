/*
 * Copies one Android Location fix into plain fields, with time in whole seconds, degrees, meters
 * and meters per second, so it can be stored or serialized through IsGson. getGPSAccuracy then
 * sorts the fix into four signal levels by its accuracy radius. The setters let callers overwrite
 * any field, and RidingContext does this to replace speed with an average.
 */
package com.yf.smart.weloopx.module.base.sportsupport;

import android.location.Location;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

public class LocationItem extends IsGson {

    //自1970年1月1日起经过的秒数
    long timestampInSecond;
    //纬度，度
    double latInDegree;
    //经度，度
    double lonInDegree;
    //海拔（米）
    double altitudeInMeter;
    //精度（米）
    float accuracyInMeter;
    //速度(米/秒)
    float speedInMeterPerSecond;

    public LocationItem(Location location) {
        // Location time is in milliseconds, and integer division truncates it; for example
        // 1700000001500 ms becomes 1700000001 s, dropping the 500 ms.
        this.timestampInSecond = location.getTime() / 1000;
        this.latInDegree = location.getLatitude();
        this.lonInDegree = location.getLongitude();
        this.altitudeInMeter = location.getAltitude();
        this.accuracyInMeter = location.getAccuracy();
        this.speedInMeterPerSecond = location.getSpeed();
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public double getLatInDegree() {
        return latInDegree;
    }

    public void setLatInDegree(double latInDegree) {
        this.latInDegree = latInDegree;
    }

    public double getLonInDegree() {
        return lonInDegree;
    }

    public void setLonInDegree(double lonInDegree) {
        this.lonInDegree = lonInDegree;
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

    /**
     * 获取当前点的gps信号强度标记
     */
    public com.yf.lib.bluetooth.protocol.entity.GPSAccuracy getGPSAccuracy() {
        // A negative accuracy counts as no fix. After that, a radius above 163 m is Poor, above 48
        // m up to 163 m is Average, and 0 to 48 m is Full. For example, 100 m gives Average and
        // exactly 48 m gives Full.
        if (this.accuracyInMeter < 0) {
            return com.yf.lib.bluetooth.protocol.entity.GPSAccuracy.kGPSAccuracyNo;
        } else if (this.accuracyInMeter > 163) {
            return com.yf.lib.bluetooth.protocol.entity.GPSAccuracy.kGPSAccuracyPoor;
        } else if (this.accuracyInMeter > 48) {
            return com.yf.lib.bluetooth.protocol.entity.GPSAccuracy.kGPSAccuracyAverage;
        } else {
            return com.yf.lib.bluetooth.protocol.entity.GPSAccuracy.kGPSAccuracyFull;
        }
    }
}
