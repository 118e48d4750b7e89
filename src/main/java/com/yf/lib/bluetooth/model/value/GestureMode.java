package com.yf.lib.bluetooth.model.value;

/**
 * Gesture (wrist turn) setting the watch reports.
 */
public enum GestureMode {
    night, on, off
}
