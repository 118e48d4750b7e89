/*
 * Runs one location updater and one EPO updater for a single watch address, from its
 * protocolInstalled state until it is disconnected. init registers this object with
 * BleDeviceManager. Every field change runs on the main thread through onMain, so begin and end
 * never overlap.
 */
package com.yf.smart.weloopx.module.base.devicegps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.BtConnectionCallback;
import com.yf.smart.weloopx.core.model.device.BtDeviceState;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;

/**
 * Runs the location and EPO updaters for the connected watch: from its protocol install until it disconnects.
 */
public class DeviceGpsSession implements BtConnectionCallback {

    private static final String TAG = "GpsDebug.DeviceGpsSession";
    private static final DeviceGpsSession instance = new DeviceGpsSession();

    private Context context;
    private DeviceGpsLocationUpdater gpsUpdater;
    private DeviceEpoDataUpdater epoUpdater;
    private String address;

    public static DeviceGpsSession getInstance() {
        return instance;
    }

    public void init(Context context) {
        onMain(() -> {
            // Ends any session left from before, so a second init starts clean.
            end();
            this.context = context.getApplicationContext();
            gpsUpdater = null;
        });
        BleDeviceManager.getInstance().registerCallback(this);
    }

    @Override
    public void onStateChanged(Object host, BtDeviceState newState) {
        // The address is read when the event arrives, before the hop to the main thread.
        String mac = BleDeviceManager.getInstance().getCurrentDeviceAddress();
        onMain(() -> {
            if (newState == BtDeviceState.protocolInstalled) {
                begin(mac);
            } else if (newState == BtDeviceState.disconnected) {
                end();
            }
        });
    }

    private void begin(String mac) {
        // Does nothing until init has set a context. It also does nothing for the watch that is
        // already running, so a repeated protocolInstalled doesn't restart its updaters.
        if (context == null || mac == null || mac.isEmpty() || mac.equals(address)) {
            return;
        }
        end();
        Logger.info(TAG, "watch " + mac + " ready: location and EPO updates start");
        address = mac;
        // The location updater is made once and kept across watches; the EPO updater is new for
        // each watch.
        if (gpsUpdater == null) {
            gpsUpdater = new DeviceGpsLocationUpdater(context);
        }
        // The new watch gets its one fix from addDevice; start() locates only for those already pending.
        gpsUpdater.start();
        gpsUpdater.addDevice(mac);
        epoUpdater = new DeviceEpoDataUpdater(context);
        // Starts from an empty range: unit 0, count 0.
        epoUpdater.start(mac, new EpoFragmentDataEntity(0, 0), true);
    }

    private void end() {
        if (address == null) {
            return;
        }
        Logger.info(TAG, "watch " + address + " gone: location and EPO updates stop");
        // An IllegalArgumentException from any of these calls skips the rest of them, but the
        // session is still cleared below.
        try {
            gpsUpdater.removeDevice(address);
            gpsUpdater.stop();
            epoUpdater.stop();
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "updaters of an earlier start: " + e);
        }
        epoUpdater = null;
        address = null;
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
