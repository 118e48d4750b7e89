package com.yf.lib.bluetooth.model.value;

/**
 * The phone platform sent in the handshake.
 */
public enum PlatformType {
    android, ios
}
