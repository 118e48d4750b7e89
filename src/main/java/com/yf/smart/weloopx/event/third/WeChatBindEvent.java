package com.yf.smart.weloopx.event.third;

/**
 * The WeChat Sport bind state changed, or a bind failed (false).
 */
public class WeChatBindEvent {

    private final boolean bound;

    public WeChatBindEvent(boolean bound) {
        this.bound = bound;
    }

    public boolean isBound() {
        return bound;
    }
}
