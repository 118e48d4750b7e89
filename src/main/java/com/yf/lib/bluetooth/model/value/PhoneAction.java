package com.yf.lib.bluetooth.model.value;

/**
 * Call controls the watch sends.
 */
public enum PhoneAction {
    number, accept, reject
}
