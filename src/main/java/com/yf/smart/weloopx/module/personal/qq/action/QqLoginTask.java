package com.yf.smart.weloopx.module.personal.qq.action;

/**
 * Binds QQ Health with a QQ sign-in's token (see the auth package's task).
 */
public class QqLoginTask extends com.yf.smart.weloopx.module.personal.qq.auth.QqLoginTask {

    public QqLoginTask(String accessToken, String openId, long expiresIn) {
        super(accessToken, openId, expiresIn);
    }

    public void execute() {
        start();
    }
}
