package com.yf.lib.sport.algorithms.datapackage;

import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.GpsItemEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a 24-byte GPS block: six little-endian ints, time (s), latitude and longitude (x1e7),
 * altitude, accuracy and speed (x1e4).
 */
public class GpsBlockParser {

    public static GpsItemEntity parseGpsItem(BlockEntity blockEntity) {
        ByteBuffer buffer = ByteBuffer.wrap(blockEntity.getBlock()).order(ByteOrder.LITTLE_ENDIAN);
        GpsItemEntity item = new GpsItemEntity();
        item.setTimestampInSecond(buffer.getInt() & 0xFFFFFFFFL);
        item.setLatitudeInDegree(buffer.getInt() / 10000000.0D);
        item.setLongitudeInDegree(buffer.getInt() / 10000000.0D);
        item.setAltitudeInMeter(buffer.getInt() / 10000.0D);
        item.setAccuracyInMeter((float) (buffer.getInt() / 10000.0D));
        item.setSpeedInMeterPerSecond((float) (buffer.getInt() / 10000.0D));
        return item;
    }
}
