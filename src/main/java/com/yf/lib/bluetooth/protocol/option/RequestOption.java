package com.yf.lib.bluetooth.protocol.option;

/**
 * Options of a request to the watch; a request runs with the defaults.
 */
public class RequestOption {
}
