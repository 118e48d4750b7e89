package com.yf.gattlib.core;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the Bluetooth and notification library.
 */
public class GattLib {

    private static final GattLib instance = new GattLib();
    private Context context;

    public static GattLib getInstance() {
        return instance;
    }

    public void init(Application application) {
        context = application.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
