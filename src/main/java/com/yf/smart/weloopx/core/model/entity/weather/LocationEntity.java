/*
 * Stores one location fix as a compact 24-byte block and maps it to and from database rows. set
 * packs six values as little-endian 4-byte ints in the order timestamp, latitude, longitude,
 * altitude, accuracy, speed. Latitude and longitude are scaled by LON_LAT_MULTIPLE and the other
 * values by MULTIPLE. getDetail reverses this into a GpsItemEntity. writeTo and read move the
 * timestamp, block and submit flag through ContentValues and a Cursor, and read also loads the row
 * id. The timestamp is held both as a field and inside the block, and set keeps the two in step.
 */
package com.yf.smart.weloopx.core.model.entity.weather;

import android.content.ContentValues;
import android.database.Cursor;

import com.yf.smart.weloopx.core.model.entity.GpsItemEntity;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LocationEntity implements Serializable {
    private static final String TAG = "LocationModel";
    /**
     * Degrees are stored as integers in units of 1e-7, so an int covers about ±214.7 degrees,
     * which is enough for any latitude or longitude.
     */
    private static final double LON_LAT_MULTIPLE = 10000000;
    /**
     * Altitude, accuracy and speed are stored in units of 1e-4; for example, 23.1 m becomes
     * 231000.
     */
    private static final double MULTIPLE = 10000d;

    /**
     * Holds the bytes produced by set, or loaded from the location_speed column by read. getDetail
     * decodes it only when its length is exactly 24.
     */
    private byte[] block;
    private boolean isSubmit;
    private long timestampInSecond;
    private int id;


    public byte[] getBlock() {
        return block;
    }

    public void setBlock(byte[] block) {
        this.block = block;
    }

    public boolean getIsSubmit() {
        return isSubmit;
    }

    public void setIsSubmit(boolean isSubmit) {
        this.isSubmit = isSubmit;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public LocationEntity() {

    }

    public LocationEntity(long timestampInSecond, double latitudeInDegree, double longitudeInDegree, double altitudeInMeter, float accuracyInMeter, float speedInMeter) {
        set(timestampInSecond, latitudeInDegree, longitudeInDegree, altitudeInMeter, accuracyInMeter, speedInMeter);
    }

    public void set(long timestampInSecond, double latitudeInDegree, double longitudeInDegree, double altitudeInMeter, float accuracyInMeter, float speedInMeter) {

        this.timestampInSecond = timestampInSecond;
        // Six 4-byte ints make 24 bytes. The timestamp cast keeps only its low 32 bits. Latitude
        // and longitude use a plain cast, which truncates toward zero, while the last three values
        // go through Math.round. The byte order must match getDetail's, or every value decodes
        // wrongly.
        ByteBuffer rawData = ByteBuffer.allocate(24);
        // (timestamp, latitude, longitude, altitude, accuracy, speed)
        //unit: second, degree, degree , meter, meter, meter/s

        rawData.order(ByteOrder.LITTLE_ENDIAN);

        //(timestamp)
        rawData.putInt((int) timestampInSecond);

        //latitude
        rawData.putInt((int) (latitudeInDegree * LON_LAT_MULTIPLE));

        //longitude
        rawData.putInt((int) (longitudeInDegree * LON_LAT_MULTIPLE));

        //altitude
        rawData.putInt((int) Math.round(altitudeInMeter * MULTIPLE));

        //accuracy
        rawData.putInt((int) Math.round(accuracyInMeter * MULTIPLE));

        //speed
        rawData.putInt((int) Math.round(speedInMeter * MULTIPLE));
        // array() returns the buffer's backing array, which holds exactly the 24 bytes written.
        this.block = rawData.array();

    }

    /**
     * Round-trip check that throws AssertionError if the decoded speed differs from the input.
     * Here 8.2f times 10000 rounds to 82000, which decodes to 8.2 and casts back to 8.2f.
     */
    public static void main(String[] args) {
        LocationEntity model = new LocationEntity();
        long timestamp = System.currentTimeMillis() / 1000;
        double latitude = 39.93172;
        double longitude = 116.409587;
        double altitude = 23.1;
        float accuracy = 90;
        float speed = 8.2f;
        model.set(timestamp, latitude, longitude, altitude, accuracy, speed);
        if (model.getDetail().getSpeedInMeterPerSecond() != speed) {
            throw new AssertionError();
        }
    }

    private static long TIMESTAMP_2015 = 1420070400;

    public GpsItemEntity getDetail() {
        GpsItemEntity gpsItemEntity = new GpsItemEntity();
        // A null block, or one of any other length, yields a GpsItemEntity left at its defaults
        // instead of an exception.
        if (block != null && block.length == 24) {
            ByteBuffer rawData = ByteBuffer.wrap(block);
            rawData.order(ByteOrder.LITTLE_ENDIAN);

            //timestamp
            gpsItemEntity.setTimestampInSecond(rawData.getInt());

            //latitude
            gpsItemEntity.setLatitudeInDegree(rawData.getInt() / LON_LAT_MULTIPLE);

            //longitude
            gpsItemEntity.setLongitudeInDegree(rawData.getInt() / LON_LAT_MULTIPLE);

            //altitude
            gpsItemEntity.setAltitudeInMeter(rawData.getInt() / MULTIPLE);

            //accuracy
            gpsItemEntity.setAccuracyInMeter((float) (rawData.getInt() / MULTIPLE));

            //speed
            gpsItemEntity.setSpeedInMeterPerSecond((float) (rawData.getInt() / MULTIPLE));
        }

        return gpsItemEntity;
    }

    /**
     * The id is not written here; read is where it gets loaded. The submit flag is stored as 1 or
     * 0.
     */
    public void writeTo(ContentValues values) {
        values.put("timestamp", this.getTimestampInSecond());
        values.put("location_speed", this.getBlock());
        values.put("is_submit", this.getIsSubmit() ? 1 : 0);
    }

    public void read(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.timestampInSecond = cursor.getLong(cursor.getColumnIndex("timestamp"));
        this.block = cursor.getBlob(cursor.getColumnIndex("location_speed"));
        // Any stored value other than 1 reads back as false.
        isSubmit = cursor.getInt(cursor.getColumnIndex("is_submit")) == 1;
    }


}
