/*
 * Static helpers for the packet layout that the transactions share: byte 0 is the command id, byte
 * 1 the length byte and byte 2 a result or sub-command. The class also holds a CRC-16 routine and
 * the epoch-offset timestamp sent to the watch.
 */
package com.yf.lib.bluetooth.device.callback;

import java.util.Calendar;

public class PacketUtils {

    public static int getCommandId(byte[] packet) {
        return packet[0] & 0xff;
    }

    public static boolean matchesCommand(byte[] packet, int commandId) {
        // Only this method checks the array length; the other readers assume there are enough
        // bytes and throw on shorter arrays.
        return packet != null && packet.length >= 2 && commandId == getCommandId(packet);
    }

    public static int getLength(byte packet[]) {
        return packet[1] & 0xff;
    }

    /** The result byte of a watch's answer: byte 2. */
    public static int parseResult(byte[] packet) {
        return packet[2] & 0xff;
    }

    /**
     * Reads the same byte 2 as parseResult under another name.
     */
    public static int getSubCommand(byte packet[]) {
        return packet[2] & 0xff;
    }

    public static short crc16(byte data[], int size, int crcInit) {
        return crc16WithSeed(data, 0, size, crcInit);
    }

    // CRC-16 over data[i, i + size), starting from crcInit
    public static short crc16WithSeed(byte data[], int i, int size, int crcInit) {
        // Works without a lookup table: each input byte is folded in with a byte swap and three
        // shift-XOR steps, and crc stays within 16 bits.
        int crc = crcInit & 0xffff;
        int crcL = size + i;
        while (i < crcL) {
            crc = ((crc & 0xff) << 8 | (crc & 0xff00) >> 8) ^ data[i] & 0xff;
            crc ^= (crc & 0xff) >> 4;
            crc ^= crc << 8 << 4 & 0xffff;
            crc ^= (crc & 0xff) << 4 << 1;
            i++;
        }
        return (short) (crc & 0xffff);
    }

    // seconds since 2014-01-01 00:00:00 UTC
    public static long getTimestampSince2014() {
        return (Calendar.getInstance().getTimeInMillis() / 1000L - 1388534400L);
    }
}
