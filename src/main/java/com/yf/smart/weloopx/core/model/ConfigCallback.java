package com.yf.smart.weloopx.core.model;

/**
 * Completion of a load or check that carries no data.
 */
public interface ConfigCallback {

    void onSuccess();

    void onError(int code, String message);
}
