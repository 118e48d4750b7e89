package com.yf.smart.weloopx.module.base.auth;

/**
 * Result of a third-party token exchange: the raw JSON answer, or a message.
 */
public interface TokenCallback {

    void onSuccess(String json);

    void onFailure(String msg);
}
