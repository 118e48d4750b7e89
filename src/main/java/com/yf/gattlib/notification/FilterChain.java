/*
 * Each filter receives the previous filter's result. Filters may be added while events are running
 * through, because each run iterates a snapshot of the copy-on-write list.
 */
package com.yf.gattlib.notification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs filters in order and stops at the first one that drops (null) or ignores the event.
 */
public class FilterChain implements NotificationFilter {

    private final List<NotificationFilter> filters = new CopyOnWriteArrayList<>();

    public void addFilter(NotificationFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public void insertFilter(int index, NotificationFilter filter) {
        if (filter != null) {
            // The index is clamped into 0..size. On a chain of three filters, -1 inserts at the
            // front and 99 appends at position 3.
            filters.add(Math.max(0, Math.min(index, filters.size())), filter);
        }
    }

    @Override
    public NotificationEvent filter(NotificationEvent e) {
        for (NotificationFilter filter : filters) {
            // The check runs before each filter, so an event that enters the chain already ignored
            // or null is returned without calling any filter.
            if (NotificationEvent.isIgnored(e)) {
                return e;
            }
            e = filter.filter(e);
        }
        return e;
    }
}
