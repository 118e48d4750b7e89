package com.yf.gattlib.core;

import android.content.Context;

/**
 * The library's context, the one {@link GattLib#init} was given.
 */
public class ContextHolder {

    private static final ContextHolder instance = new ContextHolder();

    public static ContextHolder getInstance() {
        return instance;
    }

    public Context getContext() {
        return GattLib.getInstance().getContext();
    }
}
