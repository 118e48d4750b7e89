package com.yf.smart.weloopx.event;

/**
 * Replace the device tab's current page (an empty tag: go back to its first page).
 */
public class ReplaceFragmentEvent {

    private final String tag;

    public ReplaceFragmentEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
