/*
 * Gives GPS points value equality over all six fields, so equal points match in hashed
 * collections.
 */
package com.yf.lib.sport.entities;

/**
 * One GPS point of a sport record; the core bean with value equality.
 */
public class GpsItemEntity extends com.yf.smart.weloopx.core.model.entity.GpsItemEntity {

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only this subclass matches; a plain core entity holding the same values is not equal.
        if (!(o instanceof GpsItemEntity)) {
            return false;
        }
        GpsItemEntity g = (GpsItemEntity) o;
        return getTimestampInSecond() == g.getTimestampInSecond()
                && getLatitudeInDegree() == g.getLatitudeInDegree()
                && getLongitudeInDegree() == g.getLongitudeInDegree()
                && getAltitudeInMeter() == g.getAltitudeInMeter()
                && getAccuracyInMeter() == g.getAccuracyInMeter()
                && getSpeedInMeterPerSecond() == g.getSpeedInMeterPerSecond();
    }

    @Override
    public int hashCode() {
        // Only time, latitude and longitude are hashed. Points that are equal under equals agree
        // on these three, so they get the same hash.
        long bits = Double.doubleToLongBits(getLatitudeInDegree()) * 31 + Double.doubleToLongBits(getLongitudeInDegree());
        return (int) (getTimestampInSecond() * 31 + (bits ^ (bits >>> 32)));
    }
}
