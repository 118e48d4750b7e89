package com.yf.smart.weloopx.core.model.net.http;

/**
 * Result of one server request; errors given to onError reach onFailure.
 */
public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(int code, String message);

    public void onStarted() {
    }

    public void onLoading(long total, long current, boolean isDownloading) {
    }

    public void onError(int code, String message) {
        onFailure(code, message);
    }
}
