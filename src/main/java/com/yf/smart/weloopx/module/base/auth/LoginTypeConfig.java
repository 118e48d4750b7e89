package com.yf.smart.weloopx.module.base.auth;

/**
 * What the current WeChat sign-in is for: 0 log in, 1 bind to the signed-in account, 2 nothing
 * further (the entry page only closes).
 */
public class LoginTypeConfig {

    private static final LoginTypeConfig instance = new LoginTypeConfig();
    private volatile int type;

    public static LoginTypeConfig getInstance() {
        return instance;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
