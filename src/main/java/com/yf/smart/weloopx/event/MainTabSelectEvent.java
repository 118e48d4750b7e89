package com.yf.smart.weloopx.event;

/**
 * The main screen's selected tab.
 */
public class MainTabSelectEvent {

    private final int tab;

    public MainTabSelectEvent(int tab) {
        this.tab = tab;
    }
}
