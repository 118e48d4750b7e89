package com.yf.lib.bluetooth.model.value;

/**
 * Flash (rear light) state in camera packets.
 */
public enum FlashState {
    on, off
}
