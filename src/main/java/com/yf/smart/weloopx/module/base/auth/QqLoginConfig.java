package com.yf.smart.weloopx.module.base.auth;

/**
 * What the current QQ sign-in is for: 0 log in, 1 bind to the signed-in account.
 */
public class QqLoginConfig {

    private static final QqLoginConfig instance = new QqLoginConfig();
    private volatile int type;

    public static QqLoginConfig getInstance() {
        return instance;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
