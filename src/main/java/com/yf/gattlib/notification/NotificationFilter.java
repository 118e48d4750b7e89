package com.yf.gattlib.notification;

/**
 * One step of the notification pipeline: returns the event (possibly replaced), IGNORED, or null to drop it.
 */
public interface NotificationFilter {
    NotificationEvent filter(NotificationEvent e);
}
