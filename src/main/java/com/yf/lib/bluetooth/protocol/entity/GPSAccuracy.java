package com.yf.lib.bluetooth.protocol.entity;

/**
 * How good a location fix is.
 */
public enum GPSAccuracy {
    kGPSAccuracyNo,
    kGPSAccuracyPoor,
    kGPSAccuracyAverage,
    kGPSAccuracyFull
}
