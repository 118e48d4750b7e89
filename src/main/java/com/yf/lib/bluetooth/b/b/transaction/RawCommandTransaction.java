/*
 * Wraps caller-supplied bytes as a command 0x9B packet: at most 15 data bytes followed by one
 * checksum byte, sent after a header built from the payload length.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.protocol.command.ChecksumUtil;
import com.yf.lib.bluetooth.protocol.command.CommandBuilder;

public class RawCommandTransaction extends DataCommandTransaction {

    private byte[] payload;

    public RawCommandTransaction(@NonNull byte[] data) {
        // Input longer than 15 bytes is cut. For example, 20 bytes copy 15 into a 16-byte payload,
        // and the extra slot is left for appendChecksum.
        int len = data.length > 15 ?
                15 : data.length;
        byte[] payload = new byte[len + 1];
        System.arraycopy(data, 0, payload, 0, len);
        ChecksumUtil.appendChecksum(payload);
        this.payload = payload;
    }

    @Override
    protected byte[] getHeader() {
        // The length passed to the header includes the checksum byte.
        return CommandBuilder.build("H2DR", 0x9B, payload.length, 0);
    }

    @Override
    protected byte[] getPayload() {
        return payload;
    }
}
