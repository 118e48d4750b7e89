package com.yf.lib.bluetooth.request.param;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A phone fix for the watch: time in seconds, longitude and latitude in 1e-6 degrees, altitude in metres.
 */
public class ParamGpsLocation {

    private int time;
    private int longitude;
    private int latitude;
    private short altitude;

    public void setTime(int time) {
        this.time = time;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public void setAltitude(short altitude) {
        this.altitude = altitude;
    }

    /** The 14 bytes the watch gets, little-endian: time, longitude, latitude, altitude. */
    public byte[] toBytes() {
        return ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(time).putInt(longitude).putInt(latitude).putShort(altitude).array();
    }

    @Override
    public String toString() {
        return "ParamGpsLocation{time=" + time + ", longitude=" + longitude + ", latitude=" + latitude
                + ", altitude=" + altitude + "}";
    }
}
