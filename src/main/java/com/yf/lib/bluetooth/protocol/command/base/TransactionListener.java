package com.yf.lib.bluetooth.protocol.command.base;

/**
 * Follows a settings write: sent, then success, error or timeout.
 */
public interface TransactionListener {

    void onSent();

    void onSuccess();

    void onError();

    void onTimeout();
}
