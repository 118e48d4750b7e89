/*
 * Implements each ServiceStub lifecycle callback as a no-op, so a holder of it gets no
 * registrations, work or cleanup at create, start or destroy.
 */
package com.yf.smart.weloopx.module.base.service;

import android.content.Context;
import android.content.Intent;

public class EmptyServiceStub implements ServiceStub {
    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onStartCommand(Context context, Intent intent, int flags, int startId) {

    }

    @Override
    public void onDestroy(Context context) {

    }
}
