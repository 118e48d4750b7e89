package com.yf.lib.bluetooth.model.config;

/**
 * Sport kind in the A5 sport-status packets.
 */
public enum SportMode {
    ride, run
}
