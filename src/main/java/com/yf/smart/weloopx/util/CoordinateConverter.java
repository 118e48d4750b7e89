/*
 * Converts coordinates between WGS-84 and GCJ-02 with a closed-form offset. wgsToGcj adds latitude
 * and longitude shifts, computed by the two transform polynomials and scaled by the ellipsoid's
 * radii of curvature. gcjToWgs inverts this approximately by subtracting the shift evaluated at
 * the given point. Points outside the box checked by isOutOfChina pass through unchanged in both
 * directions. All methods are static; LatLng is a plain mutable pair.
 */
package com.yf.smart.weloopx.util;

import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * 国内地图坐标系转换计算器（WGS-84 与 GCJ-02 互转）
 */
public class CoordinateConverter {
    public static double PI = 3.14159265358979324;
    public static double EARTH_RADIUS = 6378245.0;//地球半径
    public static double ECCENTRICITY_SQ = 0.00669342162296594323; //椭球偏心率的平方

    /**
     * 偏移转换，国测坐标系转换为GPS坐标系
     *
     * @param lat 纬度
     * @param lng 经度
     * @return 转换后的经纬度
     */
    public static LatLng gcjToWgs(double lat, double lng) {
        LatLng gc = wgsToGcj(lat, lng);
        // One-step inverse: output = 2*input - forward(input), which is the input minus the shift
        // measured at the input itself. It is exact only where the shift barely changes between
        // the two points, so a small residual error remains. Outside the box it gives 2*lng - lng
        // = lng, unchanged.
        double newWgsLng = (lng * 2 - gc.getLng());
        double newWgsLat = (lat * 2 - gc.getLat());

        return new LatLng(newWgsLat, newWgsLng);
    }

    /**
     * 偏移转换，GPS坐标系转换为国测坐标系
     *
     * @param lat 纬度
     * @param lng 经度
     * @return 转换后的经纬度
     */
    public static LatLng wgsToGcj(double lat, double lng) {
        if (isOutOfChina(lat, lng))
            return new LatLng(lat, lng);

        // The polynomials take the point as offsets from 105 longitude and 35 latitude, and return
        // shifts in the same length unit as EARTH_RADIUS; the lines below turn these into degrees.
        double dLat = transformLatitude(lng - 105.0, lat - 35.0);
        double dLng = transformLongitude(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;

        // magic becomes 1 - e²·sin²(lat), the factor shared by the ellipsoid's meridian radius and
        // its prime-vertical radius.
        double magic = sin(radLat);
        magic = 1 - ECCENTRICITY_SQ * magic * magic;
        double sqrtMagic = sqrt(magic);

        // Dividing by the meridian radius a(1-e²)/magic^1.5 turns the latitude shift into radians,
        // and 180/PI turns that into degrees.
        dLat = (dLat * 180.0) / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQ)) / (magic * sqrtMagic) * PI);
        // Longitude uses the radius of the parallel, a/sqrt(magic)·cos(lat), so the same shift
        // spans more degrees at higher latitudes.
        dLng = (dLng * 180.0) / (EARTH_RADIUS / sqrtMagic * cos(radLat) * PI);

        double mgLat = lat + dLat;
        double mgLng = lng + dLng;

        return new LatLng(mgLat, mgLng);
    }

    /**
     * 纬度转换
     *
     * @param x 经度差值
     * @param y 纬度差值
     * @return 纬度转换值
     */
    public static double transformLatitude(double x, double y) {
        // abs inside sqrt keeps the term defined for points west of the reference longitude, where
        // x is negative.
        double sum = -100.0 + (2.0 * x) + (3.0 * y) + (0.2 * y * y) + (0.1 * x * y) + (0.2 * sqrt(abs(x)));
        sum += ((20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0);
        sum += ((20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0);
        sum += ((160.0 * sin(y / 12.0 * PI) + 320.0 * sin(y * PI / 30.0)) * 2.0 / 3.0);

        return sum;
    }

    /**
     * 经度转换
     *
     * @param x 经度差值
     * @param y 纬度差值
     * @return 经度转换值
     */
    public static double transformLongitude(double x, double y) {
        double sum = 300.0 + x + (2.0 * y) + (0.1 * x * x) + (0.1 * x * y) + (0.1 * sqrt(abs(x)));
        sum += ((20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0);
        sum += ((20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0);
        sum += ((150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0);

        return sum;
    }

    /**
     * 判断是否在国内，不在国内则不做偏移
     *
     * @param lat 纬度
     * @param lng 经度
     * @return 是否在国内
     */
    public static boolean isOutOfChina(double lat, double lng) {
        // 纬度0.8293~55.8271,经度72.004~137.8347
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * Mutable pair in lat, lng order; toString prints "lat,lng" with no space.
     */
    public static class LatLng {
        private double lat;
        private double lng;

        public LatLng(double lat, double lng) {
            setLat(lat);
            setLng(lng);
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lon) {
            this.lng = lon;
        }

        @Override
        public String toString() {
            return lat + "," + lng;
        }
    }
}
