package com.yf.smart.weloopx.app.style;

import com.yf.smart.weloopx.app.control.AppEvent;

/**
 * Pages whose root view is handed to the app's style hook, each with the AppController event it raises.
 */
public enum PageId {
    activity_login(AppEvent.activity_login_new);

    final AppEvent event;

    PageId(AppEvent event) {
        this.event = event;
    }
}
