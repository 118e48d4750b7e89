package com.yf.smart.weloopx.app.control;

/**
 * Events the app raises through AppController.
 */
public enum AppEvent {
    on_app_create,
    activity_login_new,
    on_show_spinner
}
