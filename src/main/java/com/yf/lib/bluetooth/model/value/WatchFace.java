package com.yf.lib.bluetooth.model.value;

/**
 * Watch face index sent in the handshake.
 */
public enum WatchFace {
    first(0), second(1), third(2);

    private final byte value;

    WatchFace(int value) {
        this.value = (byte) value;
    }

    public byte getValue() {
        return value;
    }
}
