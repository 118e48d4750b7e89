package com.yf.lib.bluetooth.task;

import java.util.UUID;

/**
 * Bytes a device delivered, with the characteristic they came on.
 */
public class DeviceData {

    private final UUID characteristic;
    private final byte[] value;

    public DeviceData(UUID characteristic, byte[] value) {
        this.characteristic = characteristic;
        this.value = value;
    }

    public UUID getCharacteristic() {
        return characteristic;
    }

    public byte[] getValue() {
        return value;
    }
}
