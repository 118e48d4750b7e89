package com.yf.lib.bluetooth.request;

/**
 * Told how a request to the watch goes: started, progress, then its end.
 */
public interface RequestCallback {

    void onStart();

    void onProgress(long totalSize, long sendSize);

    void onStop(ResultCode stopCode, RequestResult result);
}
