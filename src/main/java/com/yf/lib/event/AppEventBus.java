package com.yf.lib.event;

/**
 * The app's one bus, {@link com.yf.lib.bus.EventBus}, under the name these callers import.
 */
public class AppEventBus {

    public static com.yf.lib.bus.EventBus getInstance() {
        return com.yf.lib.bus.EventBus.getInstance();
    }
}
