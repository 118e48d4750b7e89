package com.yf.lib.bluetooth.b.b.transaction;

/**
 * A handler for packets the watch starts: it waits for the watch to speak.
 */
public abstract class BaseTransaction extends DeviceTransaction {

    @Override
    public void start() {
    }

    public boolean isValidPacket(byte[] value) {
        return value != null && value.length > 0;
    }
}
