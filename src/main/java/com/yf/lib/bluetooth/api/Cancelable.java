package com.yf.lib.bluetooth.api;

/**
 * Something running that can be stopped; true when it was.
 */
public interface Cancelable {

    boolean cancel();
}
