package com.yf.smart.weloopx.module.sport.presenter;

/**
 * Results of the detail screen's snapshot, share and save steps; 0 is success.
 */
public interface ShareCallback {

    void onSnapshotReady();

    void onShareWechatResponse(int result);

    void onShareWechatFriendResponse(int result);

    void onDownAllResponse(int result);
}
