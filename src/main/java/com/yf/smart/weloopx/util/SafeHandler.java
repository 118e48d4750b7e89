/*
 * Handler that forwards messages to a listener held through a SoftReference, so a pending message
 * never keeps the listener reachable by itself. Messages that arrive after the listener is
 * collected, or when none was given, are dropped.
 */
package com.yf.smart.weloopx.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

public class SafeHandler extends Handler {

    private SoftReference<MessageListener> listenerRef;

    /**
     * The implicit Handler() constructor binds to the calling thread's Looper.
     */
    public SafeHandler(MessageListener listener) {
        if (listener != null)
            listenerRef = new SoftReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        if (listenerRef != null) {
            MessageListener listener = listenerRef.get();
            if (listener != null)
                listener.onMessage(msg);
        }
    }

    public interface MessageListener {
        void onMessage(Message msg);
    }
}
