/*
 * Decodes a run of heart-rate segments into FrequencyEntity objects and encodes them back into
 * bytes. size computes the exact buffer that encode fills. Decoding stops once fewer than six
 * header bytes remain. Encoding splits any segment whose rates exceed what a one-byte count can
 * hold.
 */
package com.yf.lib.sport.algorithms.datapackage;

import com.yf.lib.sport.entities.daily.FrequencyEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Heart-rate segments in the network buffer: per segment a u32 start time (s), a u8 interval (s),
 * a u8 count, then count one-byte rates.
 */
public class HeartRateDataParser {

    public static List<FrequencyEntity> parseDynamicHeartRates(byte[] data, int offset, int length) {
        List<FrequencyEntity> result = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, length).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() >= 6) {
            FrequencyEntity entity = new FrequencyEntity();
            entity.setItemSize(1);
            entity.setTimestampInSecond(buffer.getInt() & 0xFFFFFFFFL);
            entity.setIntervalInSecond(buffer.get() & 0xFF);
            int count = buffer.get() & 0xFF;
            // A count that runs past the end of the data is cut to the bytes left, so a truncated
            // last segment yields fewer rates instead of throwing.
            byte[] rates = new byte[Math.min(count, buffer.remaining())];
            buffer.get(rates);
            entity.setRates(rates);
            result.add(entity);
        }
        return result;
    }

    public static byte[] encode(List<FrequencyEntity> entities) {
        ByteBuffer buffer = ByteBuffer.allocate(size(entities)).order(ByteOrder.LITTLE_ENDIAN);
        for (FrequencyEntity entity : entities) {
            byte[] rates = entity.getRates() == null ? new byte[0] : entity.getRates();
            // The from == 0 test makes an entity with no rates still write one header with count
            // 0. With 300 rates at interval 2 starting at time T, the first chunk starts at T with
            // 255 rates and the second at T + 510 with 45.
            for (int from = 0; from == 0 || from < rates.length; from += 255) {
                int count = Math.min(255, rates.length - from);
                // The int cast keeps the low 32 bits, which decoding reads back as unsigned.
                buffer.putInt((int) (entity.getTimestampInSecond() + (long) from * entity.getIntervalInSecond()));
                buffer.put((byte) entity.getIntervalInSecond());
                buffer.put((byte) count);
                buffer.put(rates, from, count);
            }
        }
        return buffer.array();
    }

    private static int size(List<FrequencyEntity> entities) {
        int size = 0;
        for (FrequencyEntity entity : entities) {
            int n = entity.getRatesCount();
            // Each chunk of up to 255 rates costs six header bytes, and there is at least one
            // chunk. For n = 300 that gives 2 * 6 + 300 = 312 bytes, and n = 0 gives 6.
            // getRatesCount must equal the rates array length for the buffer to fit exactly.
            size += Math.max(1, (n + 254) / 255) * 6 + n;
        }
        return size;
    }
}
