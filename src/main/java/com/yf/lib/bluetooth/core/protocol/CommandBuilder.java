/*
 * Builds and reads the fixed 8-byte command frames, filling the trailing checksum through
 * ChecksumUtil, and reads the A5 command byte and CRC by delegating to PacketUtils.
 */
package com.yf.lib.bluetooth.core.protocol;

import com.yf.lib.bluetooth.device.callback.PacketUtils;

import java.nio.charset.StandardCharsets;

/**
 * The 8-byte H2DR/D2HP command: tag (4), command, length, mode, checksum; also the A5 command byte and the CRC.
 */
public class CommandBuilder {

    public static final int SIZE = 8;

    /**
     * Example: build("H2DR", 0x10, 3, 1) gives 'H','2','D','R',0x10,3,1 and a checksum of 0x24,
     * the low byte of 72+50+68+82+16+3+1 = 292.
     */
    public static byte[] build(String tag, int command, int length, int mode) {
        byte[] data = new byte[SIZE];
        setHeader(data, tag);
        // The casts keep only the low eight bits, so 300 is stored as 44.
        data[4] = (byte) command;
        data[5] = (byte) length;
        data[6] = (byte) mode;
        ChecksumUtil.fillChecksum(data);
        return data;
    }

    public static byte[] buildCommand(String tag, int command, int length, int mode) {
        return build(tag, command, length, mode);
    }

    public static void setHeader(byte[] data, String tag) {
        // A tag shorter than four bytes leaves the rest of the header unchanged; a longer one is
        // cut to four.
        byte[] t = tag.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, data, 0, Math.min(4, Math.min(t.length, data.length)));
    }

    public static boolean hasHeader(byte[] data, String tag) {
        // A frame shorter than 8 bytes never matches; only the four tag bytes are compared, not
        // the checksum.
        if (data == null || data.length < SIZE) {
            return false;
        }
        byte[] t = tag.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 4; i++) {
            if (data[i] != t[i]) {
                return false;
            }
        }
        return true;
    }

    public static void setMode(byte[] data, int mode) {
        data[6] = (byte) mode;
    }

    public static int getCommand(byte[] data) {
        // Returns -1 when the frame is too short to hold a command byte; otherwise the byte is
        // read unsigned, 0..255.
        return data.length > 4 ? data[4] & 0xff : -1;
    }

    public static int getCode(byte[] data) {
        return getCommand(data);
    }

    public static int parseCode(byte[] data) {
        return getCommand(data);
    }

    public static int getDataLength(byte[] data) {
        return data[5] & 0xff;
    }

    public static byte readData(byte[] data) {
        return data[6];
    }

    public static int getSubCommand(byte[] data) {
        return data[6] & 0xff;
    }

    /** The error code at the end of an 11-byte meta reply. */
    public static byte getErrorCode(byte[] data) {
        return data[data.length - 1];
    }

    /** The command byte of an A5 packet. */
    public static int getRawCommand(byte[] data) {
        return data.length > 1 ? data[1] & 0xff : -1;
    }

    public static short crc16(byte[] data, int size, short seed) {
        return PacketUtils.crc16(data, size, seed);
    }

    public static short checksum(byte[] data, int size, short seed) {
        return crc16(data, size, seed);
    }
}
