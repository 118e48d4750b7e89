/*
 * Callbacks through which the sync presenter reports disconnection, sync progress, completion and
 * the start of an auto sync to a screen.
 */
package com.yf.smart.weloopx.module.goal.presenter;

public interface SyncDataView {

    /**
     * 连接断开
     */
    void onSyncDisconnected();

    /**
     * 同步到数据
     */
    void onSyncProgress(int resultType, int progress);

    /**
     * 同步完成
     */
    void onSyncResult(int resultType, int errorCode);

    /**
     * 自动同步开始
     */
    void onAutoSyncStart();
}
