package com.yf.lib.bluetooth.model.value;

/**
 * Sport kind in the watch's ride/run packets.
 */
public enum SportMode {
    ride, run
}
