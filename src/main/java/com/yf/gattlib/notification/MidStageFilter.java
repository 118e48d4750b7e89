package com.yf.gattlib.notification;

/**
 * A stage of the main chain that passes every event on unchanged.
 */
public class MidStageFilter implements NotificationFilter {

    @Override
    public NotificationEvent filter(NotificationEvent e) {
        return e;
    }
}
