package com.yf.lib.bluetooth.protocol.command;

/**
 * The packet checksum under this package's name.
 */
public class ChecksumUtil extends com.yf.lib.bluetooth.core.protocol.ChecksumUtil {

    public static void appendChecksum(byte[] data) {
        fillChecksum(data);
    }
}
