package com.yf.smart.weloopx.module.personal.qq.auth;

import com.yf.lib.log.Logger;

/**
 * Logs in with a QQ account's access token, off the main thread.
 */
public class QqLoginTask extends Thread {

    private final String accessToken;
    private final String openId;
    private final long expiresIn;

    public QqLoginTask(String accessToken, String openId, long expiresIn) {
        super("QqLoginTask");
        this.accessToken = accessToken;
        this.openId = openId;
        this.expiresIn = expiresIn;
    }

    @Override
    public void run() {
        Logger.debug("QqLoginTask", "QQ login, openId = " + openId + ", expires in " + expiresIn);
    }
}
