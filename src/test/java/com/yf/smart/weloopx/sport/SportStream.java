/*
 * Writes the watch's sport records into one growing byte buffer, so the order of calls is the
 * order of records in the stream. Start and status records take 32 bytes, a full GPS point 16, and
 * delta points and sample records 8. Each record is little-endian and padded with zeros to its
 * size. Times are stored as int seconds counted from BASE. Each builder returns this so calls
 * chain, and bytes() returns everything written so far.
 */
package com.yf.smart.weloopx.sport;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Builds the watch's sport stream records as SportDataParser2 reads them (times in Unix s). */
class SportStream {
    /**
     * Unix second that stream times count from; every record subtracts it before storing the time
     * as an int.
     */
    static final long BASE = 1388534400L;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * A freshly allocated buffer is all zeros, so any bytes a record leaves unwritten go out as
     * zero padding.
     */
    private ByteBuffer record(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private SportStream put(ByteBuffer b) {
        // Writes the whole capacity rather than up to the position, so each record keeps its fixed
        // size including the padding.
        out.write(b.array(), 0, b.capacity());
        return this;
    }

    SportStream start(int mode, long t, int lapCm) {
        // Tag 0x04 and the mode, then the time, a zero byte, 32 and the lap length in cm.
        ByteBuffer b = record(32).put((byte) 0x04).put((byte) mode);
        b.putInt((int) (t - BASE)).put((byte) 0).put((byte) 32).putInt(lapCm);
        return put(b);
    }

    SportStream status(int status, long t, int saveFlag) {
        // Same 0x04 tag as a start record, with the status in the high nibble of the second byte
        // and the save flag after the time.
        ByteBuffer b = record(32).put((byte) 0x04).put((byte) (status << 4));
        b.putInt((int) (t - BASE)).put((byte) saveFlag);
        return put(b);
    }

    /** A full GPS point; speed in 0.1 km/h steps. */
    SportStream gps(double lat, double lon, int alt, long t, int speedTenthKmh) {
        // Speed is split: its low 4 bits go in the high nibble of byte 0, and the rest goes in
        // byte 1 with 0x80 set. For 119 (0x77) this gives 0x70 and 0x87. Longitude comes before
        // latitude, both in micro-degrees.
        ByteBuffer b = record(16).put((byte) ((speedTenthKmh & 0x0F) << 4));
        b.put((byte) (0x80 | (speedTenthKmh >> 4))).putInt((int) Math.round(lon * 1e6)).putInt((int) Math.round(lat * 1e6));
        b.putShort((short) alt).putInt((int) (t - BASE));
        return put(b);
    }

    SportStream deltaGps(int dLatMicro, int dLonMicro, int dAlt, int dt, int speedTenthKmh) {
        // Bit 0x01 in byte 0 marks a delta point; speed is packed as in gps. Longitude comes
        // before latitude as shorts, while altitude and dt are cast to one byte each.
        ByteBuffer b = record(8).put((byte) (0x01 | ((speedTenthKmh & 0x0F) << 4)));
        b.put((byte) (0x80 | (speedTenthKmh >> 4))).putShort((short) dLonMicro).putShort((short) dLatMicro);
        b.put((byte) dAlt).put((byte) dt);
        return put(b);
    }

    /** Opens a sample segment of a cadence type (0 heart rate, 1 steps, 3 bicycle). */
    SportStream segment(int type, long t, int interval) {
        // Tag 0x02 with the cadence type in the high nibble, then the start time and a one-byte
        // interval.
        ByteBuffer b = record(8).put((byte) (0x02 | (type << 4))).putInt((int) (t - BASE)).put((byte) interval);
        return put(b);
    }

    SportStream samples(int type, int... values) {
        // Tag 0x82 with the type in the high nibble, followed by exactly seven one-byte values.
        // Missing values become 0 and any beyond seven are dropped.
        ByteBuffer b = record(8).put((byte) (0x82 | (type << 4)));
        for (int i = 0; i < 7; i++) {
            b.put((byte) (i < values.length ? values[i] : 0));
        }
        return put(b);
    }

    byte[] bytes() {
        return out.toByteArray();
    }
}
