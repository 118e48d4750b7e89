package com.yf.smart.weloopx.module.personal.qq.helper;

import com.yf.lib.log.Logger;

/**
 * Starts the QQ sign-in.
 */
public class QqLoginHelper {

    public void login() {
        Logger.debug("QqLoginHelper", "login");
    }
}
