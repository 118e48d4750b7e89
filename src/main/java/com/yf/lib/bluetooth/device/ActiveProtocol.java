package com.yf.lib.bluetooth.device;

/**
 * The protocol installed on a connection.
 */
public interface ActiveProtocol extends Protocol {
}
