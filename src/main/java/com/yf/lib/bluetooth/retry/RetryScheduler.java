/*
 * Records a retry delay and a timeout delay and logs the retry delay when it is set. Nothing is
 * posted to the handler, and cancel just resets both delays to zero.
 */
package com.yf.lib.bluetooth.retry;

import android.content.Context;
import android.os.Handler;

import com.yf.lib.log.Logger;

/**
 * Times the wake-up window before a reconnect; it only keeps the delays and logs them.
 */
public class RetryScheduler {

    private static final String TAG = "RetryScheduler";
    private final Handler handler;
    private long retryDelay;
    private long timeoutDelay;

    /**
     * The context is not stored; only the handler is kept.
     */
    public RetryScheduler(Context context, Handler handler) {
        this.handler = handler;
    }

    public void setRetryDelay(long retryDelay) {
        this.retryDelay = retryDelay;
        Logger.debug(TAG, "retry in " + retryDelay + " ms");
    }

    public void setTimeoutDelay(long timeoutDelay) {
        this.timeoutDelay = timeoutDelay;
    }

    public void cancel() {
        retryDelay = 0;
        timeoutDelay = 0;
    }
}
