package com.yf.smart.weloopx.module.base.service;

/**
 * Whether the app's screens are in the background (set by BaseActivity on resume and pause).
 */
public class AppForegroundState {

    public static volatile boolean inBackground = true;
}
