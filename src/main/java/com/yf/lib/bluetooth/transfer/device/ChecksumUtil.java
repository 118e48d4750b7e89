package com.yf.lib.bluetooth.transfer.device;

/**
 * The packet checksum under this package's name.
 */
public class ChecksumUtil extends com.yf.lib.bluetooth.core.protocol.ChecksumUtil {

    public static void writeChecksum(byte[] data) {
        fillChecksum(data);
    }
}
