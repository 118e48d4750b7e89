/*
 * Spreads one block of little-endian 32-bit values across the sport entity's GPS item list, one
 * value per item in index order. The block type picks which field is set: time, latitude,
 * longitude, altitude, accuracy or speed. Items that already exist at an index are updated and
 * missing ones are appended. Calling it once per block type therefore fills several fields of the
 * same points.
 */
package com.yf.lib.sport.algorithms.datapackage.gps;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class GpsDataFiller {
    public static void fillGpsItems(RawDataBlock dataBlock, SportDataEntity sportDataEntity) {
        if (sportDataEntity.getGpsItemEntities() == null) {// initialize the List
            sportDataEntity.setGpsItemEntities(new ArrayList<GpsItemEntity>());
        }
        List<GpsItemEntity> gpsItemEntities = sportDataEntity.getGpsItemEntities();

        ByteBuffer byteBuffer = ByteBuffer.wrap(dataBlock.data, 0, dataBlock.length);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // One item per 4-byte value; trailing bytes are ignored, so a 10-byte block fills 2 items.
        for (int index = 0; index < (dataBlock.length / 4); ++index) {
            GpsItemEntity gpsItemEntity;
            if (gpsItemEntities.size() > index) {
                gpsItemEntity = gpsItemEntities.get(index);

            } else {
                gpsItemEntity = new GpsItemEntity();
                gpsItemEntities.add(gpsItemEntity);
            }

            // For any other type no bytes are read, but the item is still reused or appended.
            if (dataBlock.type == 100) {
                long timestampInSecond = byteBuffer.getInt() + 0;
                gpsItemEntity.setTimestampInSecond(timestampInSecond);

            } else if (dataBlock.type == 101) {
                // Coordinates are stored as degrees times 10^7, so a raw 311234567 becomes
                // 31.1234567 degrees.
                gpsItemEntity.setLatitudeInDegree(byteBuffer.getInt() / 10000000.0D);

            } else if (dataBlock.type == 102) {
                gpsItemEntity.setLongitudeInDegree(byteBuffer.getInt() / 10000000.0D);

            } else if (dataBlock.type == 103) {
                // Altitude, accuracy and speed are stored times 10^4, so a raw 125000 becomes
                // 12.5.
                gpsItemEntity.setAltitudeInMeter(byteBuffer.getInt() / 10000.0D);

            } else if (dataBlock.type == 104) {
                gpsItemEntity.setAccuracyInMeter((float) (byteBuffer.getInt() / 10000.0D));

            } else if (dataBlock.type == 106) {
                gpsItemEntity.setSpeedInMeterPerSecond((float) (byteBuffer.getInt() / 10000.0D));
            }

        }
    }
}
