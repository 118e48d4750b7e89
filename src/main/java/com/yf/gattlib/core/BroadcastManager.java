/*
 * Carries two kinds of in-process message. Intents go through the support library's
 * LocalBroadcastManager, bound to the library context. Named events go to the listeners kept for
 * each event name in a map of copy-on-write lists. send calls those listeners on the sender's own
 * thread, in the order they registered.
 */
package com.yf.gattlib.core;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.yf.gattlib.receiver.BaseReceiver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's in-process broadcasts (intents) and named events (the device layer's messages).
 */
public class BroadcastManager {

    private static final BroadcastManager instance = new BroadcastManager();
    private final Map<String, List<EventListener>> listeners = new ConcurrentHashMap<>();

    public static BroadcastManager getInstance() {
        return instance;
    }

    /**
     * The manager is looked up on each call, so the library context must be set before any
     * broadcast or registration.
     */
    private LocalBroadcastManager local() {
        return LocalBroadcastManager.getInstance(ContextHolder.getInstance().getContext());
    }

    public void sendBroadcast(Intent intent) {
        local().sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        local().registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        local().unregisterReceiver(receiver);
    }

    public void register(BaseReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public void unregister(BaseReceiver receiver) {
        unregisterReceiver(receiver);
    }

    /**
     * The lock guards only the creation of an event's list. The second get inside it stops two
     * threads that register the first listener for the same event from each installing a list,
     * which would lose one listener.
     */
    public void register(String event, EventListener listener) {
        List<EventListener> list = listeners.get(event);
        if (list == null) {
            synchronized (listeners) {
                list = listeners.get(event);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    listeners.put(event, list);
                }
            }
        }
        // Registering the same listener twice for one event is ignored, so it is still called once
        // per send.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregister(String event, EventListener listener) {
        List<EventListener> list = listeners.get(event);
        if (list != null) {
            // A list stays in the map after its last listener is removed, and send then iterates
            // over nothing.
            list.remove(listener);
        }
    }

    public void send(String event, Object[] param) {
        List<EventListener> list = listeners.get(event);
        if (list != null) {
            // Iterating a copy-on-write list works on a snapshot, so a listener may unregister
            // itself or others during send without a concurrent-modification error. An exception
            // thrown by one listener stops the listeners after it.
            for (EventListener listener : list) {
                listener.onEvent(event, param);
            }
        }
    }
}
