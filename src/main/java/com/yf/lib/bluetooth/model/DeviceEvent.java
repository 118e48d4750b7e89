package com.yf.lib.bluetooth.model;

/**
 * Run, ride and SOS events the watch reports.
 */
public enum DeviceEvent {
    onBeginRunning, onRunning, onEndRunning, onBeginRiding, onRiding, onEndRiding, getSOS, runOrPause
}
