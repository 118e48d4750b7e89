package com.yf.smart.weloopx.event.third;

/**
 * The QQ Health authorisation changed or was reloaded.
 */
public class QqHealthBindEvent {

    private final boolean bound;

    public QqHealthBindEvent(boolean bound) {
        this.bound = bound;
    }

    public boolean isBound() {
        return bound;
    }
}
