package com.yf.lib.bluetooth.task;

/**
 * The data a protocol task carries.
 */
public interface TaskData {
}
