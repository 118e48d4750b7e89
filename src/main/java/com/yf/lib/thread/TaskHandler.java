/*
 * Wraps a named HandlerThread so posted work runs in order, off the caller's thread.
 */
package com.yf.lib.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A Handler on its own HandlerThread.
 */
public class TaskHandler extends Handler {

    private final HandlerThread thread;

    private TaskHandler(HandlerThread thread) {
        super(thread.getLooper());
        this.thread = thread;
    }

    public static TaskHandler create(String name) {
        HandlerThread thread = new HandlerThread(name);
        // The thread is started before construction because getLooper returns null for a thread
        // that is not yet running.
        thread.start();
        return new TaskHandler(thread);
    }

    public void quit() {
        // Messages already due still run; later ones are dropped.
        thread.quitSafely();
    }
}
