package com.yf.lib.bluetooth.model;

/**
 * Riding state in the A5 sport-status packets.
 */
public enum RidingState {
    onRiding, onEndRiding
}
