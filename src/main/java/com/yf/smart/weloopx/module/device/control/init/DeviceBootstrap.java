package com.yf.smart.weloopx.module.device.control.init;

import com.yf.smart.weloopx.app.control.AppController;
import com.yf.smart.weloopx.app.control.AppEvent;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;

/**
 * Sets up the device module: on the app's start it restores the bound watch.
 */
public class DeviceBootstrap {

    public DeviceBootstrap() {
        AppController.getInstance().addHandler((event, arg, data) -> {
            if (event == AppEvent.on_app_create) {
                BleDeviceManager.getInstance().restoreBoundDevice();
            }
        });
    }
}
