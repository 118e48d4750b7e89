package com.yf.lib.bluetooth.model.value;

/**
 * Backlight setting the watch reports.
 */
public enum BacklightMode {
    night, on, off
}
