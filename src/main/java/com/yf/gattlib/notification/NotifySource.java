package com.yf.gattlib.notification;

import android.service.notification.StatusBarNotification;

/**
 * Where an event came from: a posted status-bar notification, or just a package name (SMS, calls).
 */
public class NotifySource {

    private final StatusBarNotification notification;
    private final String packageName;

    public NotifySource(StatusBarNotification notification) {
        this.notification = notification;
        this.packageName = notification.getPackageName();
    }

    public NotifySource(String packageName) {
        this.notification = null;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public StatusBarNotification getNotification() {
        return notification;
    }
}
