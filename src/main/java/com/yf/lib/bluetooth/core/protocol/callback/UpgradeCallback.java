package com.yf.lib.bluetooth.core.protocol.callback;

import com.yf.lib.bluetooth.api.ResultCode;

/**
 * A font upgrade's progress: started, bytes sent of the total, completed (1 already current, 0
 * upgraded) or failed.
 */
public interface UpgradeCallback {

    void onError(ResultCode code);

    void onComplete(int code);

    void onUpgradeStart();

    void onProgress(int total, int progress);
}
