/*
 * Publishes a notification that passed the filters in two ways, both on the caller's thread. First
 * it sends a local broadcast carrying the flag and a parcelable copy of the message, then it hands
 * the message to NLService's registered sink.
 */
package com.yf.gattlib.notification;

import android.content.Intent;

import com.yf.gattlib.core.BroadcastManager;
import com.yf.lib.log.Logger;

/**
 * Publishes a notification that passed: a local NLSERVICE_RESULT broadcast, and NLService's sink.
 */
public class MessageBroadcaster {

    public static final String ACTION_RESULT = "com.yf.gattlib.intent.action.NLSERVICE_RESULT";
    public static final String EXTRA_FLAG = "notification flag";
    public static final String EXTRA_NOTIFICATION = "notification";

    private static final String TAG = Logger.makeTag(new String[]{"GattServer", "MessageBroadcaster"});

    public static void send(NotifyMessage msg, String flag) {
        Logger.debug(TAG, "send " + flag + " " + msg);
        Intent intent = new Intent(ACTION_RESULT);
        intent.putExtra(EXTRA_FLAG, flag);
        // The parcelable copy holds only the title, the content and the package name. The sink
        // receives the NotifyMessage object itself.
        intent.putExtra(EXTRA_NOTIFICATION, new NotificationMessage(msg));
        BroadcastManager.getInstance().sendBroadcast(intent);
        NLService.deliver(msg, flag);
    }
}
