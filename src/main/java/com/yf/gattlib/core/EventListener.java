package com.yf.gattlib.core;

/**
 * Receives the named events sent through {@link BroadcastManager#send}.
 */
public interface EventListener {
    void onEvent(String event, Object... param);
}
