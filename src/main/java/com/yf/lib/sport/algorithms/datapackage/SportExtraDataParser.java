/*
 * Decodes swimming laps from a slice of a byte array and appends them to the record's lap list,
 * creating the list if it is missing.
 */
package com.yf.lib.sport.algorithms.datapackage;

import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.sport.SwimLapEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * The extra block of a packed record: swimming laps, 4 bytes each (u16 strokes, u16 seconds).
 */
public class SportExtraDataParser {

    public static void parseExtraData(SportDataEntity entity, byte[] data, int offset, int length) {
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, length).order(ByteOrder.LITTLE_ENDIAN);
        if (entity.getSwimLapEntities() == null) {
            entity.setSwimLapEntities(new ArrayList<SwimLapEntity>());
        }
        // New laps go after any already in the list. One to three leftover bytes at the end are
        // ignored, so 9 bytes yield two laps.
        while (buffer.remaining() >= 4) {
            SwimLapEntity lap = new SwimLapEntity();
            lap.setShakeCount(buffer.getShort() & 0xFFFF);
            lap.setDurationInSecond(buffer.getShort() & 0xFFFF);
            entity.getSwimLapEntities().add(lap);
        }
    }
}
