/*
 * Runs as the system's notification listener. Each posted notification is wrapped as an event and
 * passed to NotificationDispatcher; if the event survives with a message, MessageBroadcaster sends
 * it on with the flag "posted". The service also answers a local check-running command with a
 * status broadcast, so other components can tell whether the listener is running. The command
 * receiver is registered in onCreate and removed in onDestroy, while the static message sink
 * outlives any single service instance.
 */
package com.yf.gattlib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.yf.gattlib.core.BroadcastManager;
import com.yf.lib.log.Logger;

/**
 * The app's notification listener: posted notifications go through NotificationDispatcher, and
 * those that pass are published by MessageBroadcaster.
 */
public class NLService extends NotificationListenerService {

    public static final String ACTION_COMMAND = "com.yf.gattlib.intent.action.NLSERVICE_COMMAND";
    public static final String ACTION_STATUS = "com.yf.gattlib.intent.action.ACTION_NL_SERVICE_STATUS";
    public static final String EXTRA_COMMAND = "command";
    public static final String COMMAND_CHECK_RUNNING = "check running";

    private static final String TAG = Logger.makeTag(new String[]{"GattServer", "NLService"});

    /** Receives every notification that passed (flag "posted"), e.g. to forward it to the watch. */
    public interface MessageSink {
        void onMessage(NotifyMessage message, String flag);
    }

    /**
     * The field is volatile so that a sink set on one thread is seen by the listener's callback
     * thread. deliver reads it once into a local variable, so a concurrent clear can't turn it
     * null between the check and the call.
     */
    private static volatile MessageSink sink;

    public static void setMessageSink(MessageSink messageSink) {
        sink = messageSink;
    }

    static void deliver(NotifyMessage message, String flag) {
        MessageSink s = sink;
        if (s != null) {
            s.onMessage(message, flag);
        }
    }

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reply is an ordinary broadcast, not a local one. setPackage limits it to this
            // app's own package, so only this app's receivers see it.
            if (COMMAND_CHECK_RUNNING.equals(intent.getStringExtra(EXTRA_COMMAND))) {
                Intent status = new Intent(ACTION_STATUS);
                status.setPackage(getPackageName());
                sendBroadcast(status);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        BroadcastManager.getInstance().registerReceiver(commandReceiver, new IntentFilter(ACTION_COMMAND));
    }

    @Override
    public void onDestroy() {
        BroadcastManager.getInstance().unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }
        // The dispatcher's result may be a different event object, IGNORED or null.
        NotificationEvent e = NotificationDispatcher.getInstance()
                .newEvent(new NotifySource(sbn), sbn.getPackageName());
        // Events that pass but carry no message are dropped here as well, so the sink and the
        // broadcast never receive a null message.
        if (NotificationEvent.isIgnored(e) || e.message == null) {
            Logger.debug(TAG, "filtered " + sbn.getPackageName());
            return;
        }
        MessageBroadcaster.send(e.message, "posted");
    }
}
