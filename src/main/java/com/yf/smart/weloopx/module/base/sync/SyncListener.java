package com.yf.smart.weloopx.module.base.sync;

/**
 * Progress and result of a data sync with the watch.
 */
public interface SyncListener {

    void onProgress(int resultType, int progress, int maxNumber);

    void onResult(int resultType, int errorCode);
}
