package com.yf.lib.bluetooth.api;

import com.yf.lib.bluetooth.api.response.Response;

/**
 * Follows a task such as DialTask: its start, the bytes sent and how it ended.
 */
public interface ProgressListener {

    void onStart(Cancelable task);

    void onProgress(long current, long total);

    void onResult(ResultCode code);

    void onResult(ResultCode code, Response response);
}
