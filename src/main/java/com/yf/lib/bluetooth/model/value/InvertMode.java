package com.yf.lib.bluetooth.model.value;

/**
 * Display invert mode sent in the handshake.
 */
public enum InvertMode {
    none, bwAInver, bwAndYbInver
}
