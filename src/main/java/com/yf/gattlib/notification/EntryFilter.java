/*
 * Turns a raw event into one that carries a NotifyMessage. The package name comes from the source;
 * the id, title and text come from the posted status-bar notification when there is one.
 */
package com.yf.gattlib.notification;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

/**
 * First stage of the main chain: builds the event's NotifyMessage from its source.
 */
public class EntryFilter implements NotificationFilter {

    @Override
    public NotificationEvent filter(NotificationEvent e) {
        // Ignored events, and events that already carry a message, pass through unchanged, so
        // running this filter twice does no extra work.
        if (NotificationEvent.isIgnored(e) || e.message != null) {
            return e;
        }
        NotifyMessage msg = new NotifyMessage();
        msg.packageName = e.source.getPackageName();
        // Title and message start as empty strings, so a source that has only a package name still
        // yields non-null strings. In that case the id is not set.
        msg.title = "";
        msg.message = "";
        StatusBarNotification sbn = e.source.getNotification();
        if (sbn != null && sbn.getNotification() != null) {
            Notification n = sbn.getNotification();
            msg.id = sbn.getId();
            Bundle extras = n.extras;
            CharSequence title = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text == null) {
                // When the extras hold no text, the ticker text is used instead. When both are
                // absent, the message stays empty.
                text = n.tickerText;
            }
            msg.title = title == null ? "" : title.toString();
            msg.message = text == null ? "" : text.toString();
        }
        e.message = msg;
        return e;
    }
}
