package com.yf.smart.weloopx.module.base.service;

import android.content.Context;
import android.content.Intent;

/**
 * A part of MainService's work, created, started and destroyed with the service.
 */
public interface ServiceStub {

    void onCreate(Context context);

    void onStartCommand(Context context, Intent intent, int flags, int startId);

    void onDestroy(Context context);
}
