package com.yf.lib.bluetooth.protocol.entity;

/**
 * The phone's location state during a ride.
 */
public enum LocationStatus {
    locating,
    located
}
