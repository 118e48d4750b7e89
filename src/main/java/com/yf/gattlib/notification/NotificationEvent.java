package com.yf.gattlib.notification;

/**
 * A notification on its way through the filters.
 */
public class NotificationEvent {

    public static final NotificationEvent IGNORED = new NotificationEvent();

    public String content;
    public NotifySource source;
    public int type;
    public NotifyMessage message;

    public static boolean isIgnored(NotificationEvent e) {
        return e == null || e == IGNORED;
    }
}
