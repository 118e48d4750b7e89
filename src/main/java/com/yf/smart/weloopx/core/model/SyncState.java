package com.yf.smart.weloopx.core.model;

/**
 * Whether a data sync with the watch is running.
 */
public class SyncState {

    private volatile boolean syncing;

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }
}
