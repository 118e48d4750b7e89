/*
 * Holds one process-wide controller, its run mode and flags, and the list of event handlers.
 * getInstance creates the instance lazily through the synchronized initialize. dispatchEvent hands
 * each event to the handlers in the order they were added.
 */
package com.yf.smart.weloopx.app.control;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the run mode and release type and passes app events on to the handlers registered for them.
 */
public class AppController {

    /** Run mode 1: a release build, which logs errors only. */
    public static final int RUN_MODE_RELEASE = 1;

    public interface EventHandler {
        void onEvent(AppEvent event, int arg, Object data);
    }

    private static AppController instance;

    private final List<EventHandler> handlers = new ArrayList<>();
    private int runMode = RUN_MODE_RELEASE;
    /**
     * Release type starts at the same value as the release run mode, 1.
     */
    private int releaseType = RUN_MODE_RELEASE;
    private boolean localizedTextDisabled;
    private boolean messageSuppressed;

    /**
     * Protected, so other instances come only from subclasses; initialize creates the shared one.
     */
    protected AppController() {
    }

    public static synchronized void initialize() {
        if (instance == null) {
            instance = new AppController();
        }
    }

    public static AppController getInstance() {
        initialize();
        return instance;
    }

    public int getRunMode() {
        return runMode;
    }

    public int getReleaseType() {
        return releaseType;
    }

    public boolean isLocalizedTextDisabled() {
        return localizedTextDisabled;
    }

    public boolean isMessageSuppressed() {
        return messageSuppressed;
    }

    public synchronized void addHandler(EventHandler handler) {
        handlers.add(handler);
    }

    /**
     * Runs under the controller's lock over a copy of the list. A handler may add another handler
     * during dispatch without a ConcurrentModificationException; the new handler sees events from
     * the next dispatch on.
     */
    public synchronized void dispatchEvent(AppEvent event, int arg, Object data) {
        for (EventHandler handler : new ArrayList<>(handlers)) {
            handler.onEvent(event, arg, data);
        }
    }

    /**
     * Identical to dispatchEvent.
     */
    public void handle(AppEvent event, int arg, Object data) {
        dispatchEvent(event, arg, data);
    }
}
