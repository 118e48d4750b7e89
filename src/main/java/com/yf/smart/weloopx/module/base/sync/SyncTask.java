/*
 * Holds the date a sync was asked for and passes that sync's progress and result to each listener
 * added so far; LoginEventBus creates, fills and drives it, which is why the adding and notifying
 * methods are package-private.
 */
package com.yf.smart.weloopx.module.base.sync;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One requested sync and the listeners that hear of it.
 */
public class SyncTask {

    private final String happenDate;
    /**
     * Copy-on-write, so a listener can be added or removed while progress or result is iterating
     * without a ConcurrentModificationException.
     */
    private final List<SyncListener> listeners = new CopyOnWriteArrayList<>();

    SyncTask(String happenDate) {
        this.happenDate = happenDate;
    }

    public String getHappenDate() {
        return happenDate;
    }

    void addListener(SyncListener listener) {
        // Nulls are dropped, so triggerSync's null listener adds nothing.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }

    void progress(int resultType, int progress, int max) {
        for (SyncListener l : listeners) {
            l.onProgress(resultType, progress, max);
        }
    }

    void result(int resultType, int errorCode) {
        for (SyncListener l : listeners) {
            l.onResult(resultType, errorCode);
        }
    }
}
