package com.yf.lib.bluetooth.model.value;

/**
 * The hand the watch is worn on.
 */
public enum WearHand {
    leftHand, rightHand
}
