/*
 * At construction, registers a handler with AppController that reacts only to on_app_create. It
 * then restores the bound watch, initialises the link, the command and the GPS session singletons
 * with the application context, and asks the link to reconnect last.
 */
package com.yf.smart.weloopx.module.device.control.init;

import com.yf.smart.weloopx.app.control.AppController;
import com.yf.smart.weloopx.app.control.AppEvent;
import com.yf.gattlib.core.ContextHolder;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.WatchCommands;
import com.yf.smart.weloopx.core.model.device.WatchLink;

/**
 * Sets up the device module: on the app's start it restores the bound watch and reopens its link.
 */
public class DeviceBootstrap {

    public DeviceBootstrap() {
        AppController.getInstance().addHandler((event, arg, data) -> {
            if (event == AppEvent.on_app_create) {
                // Restored before anything touches the link, so the steps below start with the
                // bound watch known.
                BleDeviceManager.getInstance().restoreBoundDevice();
                WatchLink.getInstance().init(ContextHolder.getInstance().getContext());
                WatchCommands.getInstance().init();
                com.yf.smart.weloopx.module.base.devicegps.DeviceGpsSession.getInstance().init(ContextHolder.getInstance().getContext());
                // Reconnect comes after every init above, so those parts are set up before the
                // link is reopened.
                WatchLink.getInstance().reconnect();
            }
        });
    }
}
