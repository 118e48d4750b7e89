package com.yf.lib.bluetooth.core.protocol.callback;

/**
 * Told of a transaction's events: type 2 is the end, detail 0 success, -2 timeout, 4 cancelled.
 */
public interface TransactionListener {

    void onTransactionEvent(int eventType, int eventDetail, int extra, Object... params);
}
