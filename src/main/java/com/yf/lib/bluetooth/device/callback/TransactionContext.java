/*
 * Tracks, per thread, the Connection whose transaction code is running. enter returns the previous
 * value and leave restores it, so nested pairs in try/finally unwind correctly.
 */
package com.yf.lib.bluetooth.device.callback;

import com.yf.lib.bluetooth.device.Connection;

/**
 * The connection whose transaction is running on this thread.
 */
public class TransactionContext {

    private static final ThreadLocal<Connection> current = new ThreadLocal<>();

    private TransactionContext() {
    }

    public static Connection getConnection() {
        return current.get();
    }

    static Connection enter(Connection connection) {
        Connection previous = current.get();
        current.set(connection);
        return previous;
    }

    static void leave(Connection previous) {
        current.set(previous);
    }
}
