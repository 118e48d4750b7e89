package com.yf.lib.bluetooth.device.callback;

import com.yf.lib.bluetooth.device.Connection;

/**
 * Where a Task runs: the device link.
 */
public class TaskConfig {

    private final Connection connection;

    public TaskConfig(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
