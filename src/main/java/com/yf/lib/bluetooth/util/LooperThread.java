/*
 * Starts a named HandlerThread in create and builds the Handler on its looper, so posted messages
 * run on that thread.
 */
package com.yf.lib.bluetooth.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A Handler on its own background thread.
 */
public class LooperThread extends Handler {

    private final HandlerThread thread;

    /**
     * Private, so the thread is started in create before its looper is taken.
     */
    private LooperThread(HandlerThread thread) {
        super(thread.getLooper());
        this.thread = thread;
    }

    public static LooperThread create(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new LooperThread(thread);
    }

    public boolean isAlive() {
        return thread.isAlive();
    }

    public void quit() {
        // quitSafely lets messages that are already due run before the looper stops.
        thread.quitSafely();
    }
}
