package com.yf.lib.bluetooth.core.protocol;

/**
 * The one-byte checksum of H2DR/D2HP packets: the low byte of the sum of all bytes before it.
 */
public class ChecksumUtil {

    public static byte compute(byte[] data) {
        int sum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i] & 0xff;
        }
        return (byte) sum;
    }

    public static void fillChecksum(byte[] data) {
        data[data.length - 1] = compute(data);
    }

    public static boolean isValid(byte[] data) {
        return data != null && data.length > 1 && data[data.length - 1] == compute(data);
    }
}
