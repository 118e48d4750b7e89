/*
 * Answers other apps that ask which Bluetooth device is connected. A REQUEST_CURRENT_BT_DEVICE
 * broadcast that names the requester's package in extra_request_package gets a
 * RESPONSE_CURRENT_BT_DEVICE broadcast back. That reply is aimed at that package and carries the
 * device name and address from BleDeviceManager. The receiver is registered in onCreate and
 * removed in onDestroy, and the registered flag makes repeat calls to either one do nothing.
 */
package com.yf.smart.weloopx.module.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.ble.BleDeviceManager;

/**
 * 为了第三方工具获取当前连接的蓝牙设备
 */
public class ThirdPartyServiceStub implements ServiceStub {

    /** Held by a tool that may ask for the watch, and by the package that gets the answer. */
    private static final String PERMISSION = "com.yf.weloop.permission.CURRENT_BT_DEVICE";

    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered.
     */
    private boolean registered = false;

    private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("ThirdPartyServiceStub", "receive intent = " + intent);
            if ("com.yf.weloop.action.REQUEST_CURRENT_BT_DEVICE".equals(intent.getAction())) {
                String clientPackage = intent.getStringExtra("extra_request_package");
                // A request with a null or empty package is dropped, because the reply is only
                // ever sent to a named package.
                if (TextUtils.isEmpty(clientPackage)) return;

                //发送蓝牙设备
                final Intent sIntent = new Intent("com.yf.weloop.action.RESPONSE_CURRENT_BT_DEVICE");
                sIntent.setPackage(intent.getStringExtra("extra_request_package"));
                String clientAddress = BleDeviceManager.getInstance().getDeviceAddress();
                String clientName = BleDeviceManager.getInstance().getDeviceName();
                sIntent.putExtra("extra_device_name", clientName);
                sIntent.putExtra("extra_device_address", clientAddress);
                // The reply reaches only the named package, and only if that package holds
                // PERMISSION.
                context.sendBroadcast(sIntent, PERMISSION);
                Logger.debug("ThirdPartyServiceStub", "send intent = " + sIntent);
            }
        }
    };

    @Override
    public void onCreate(Context context) {
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.yf.weloop.action.REQUEST_CURRENT_BT_DEVICE");
            // Passing PERMISSION here means only senders holding it can deliver a request; the
            // null scheduler runs onReceive on the main thread.
            context.registerReceiver(requestReceiver, intentFilter, PERMISSION, null);
            registered = true;
        }
    }

    @Override
    public void onDestroy(Context context) {
        if (registered) {
            context.unregisterReceiver(requestReceiver);
            registered = false;
        }
    }

    @Override
    public void onStartCommand(Context context, Intent intent, int flags, int startId) {
    }
}
