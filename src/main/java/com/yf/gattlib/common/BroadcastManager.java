package com.yf.gattlib.common;

/**
 * The same manager as {@link com.yf.gattlib.core.BroadcastManager}, under the name this package's callers import.
 */
public class BroadcastManager {

    public static com.yf.gattlib.core.BroadcastManager getInstance() {
        return com.yf.gattlib.core.BroadcastManager.getInstance();
    }
}
