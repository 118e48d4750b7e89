package com.yf.lib.bluetooth.model.value;

/**
 * Music controls the watch sends.
 */
public enum MusicAction {
    requestInfo, playOrPause, next, previous
}
