package com.yf.smart.weloopx.module.base.login;

/**
 * Login events travel on the app's one bus, {@link com.yf.lib.bus.EventBus}.
 */
public class LoginEventBus {

    public static com.yf.lib.bus.EventBus getInstance() {
        return com.yf.lib.bus.EventBus.getInstance();
    }
}
