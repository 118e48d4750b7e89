/*
 * Keeps one process-wide registry of per-device Connection objects, keyed by an arbitrary device
 * object, and routes events from those connections to listeners. getOrCreateContext builds each
 * Connection wired to the shared protocolCallback and gattListener. protocolCallback fans protocol
 * events out to every registered ManagerCallback, and gattListener forwards received data to the
 * single listener set by setListener. execute only runs a task when the device already has a
 * Connection with an active protocol; otherwise it finishes the task with an error code, so a
 * device must be created and have its protocol installed first.
 */
package com.yf.lib.bluetooth.device;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yf.lib.bluetooth.task.DeviceData;
import com.yf.lib.bluetooth.task.ProgressListener;
import com.yf.lib.bluetooth.task.ResultCode;
import com.yf.lib.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothManager {

    private static final String tag = Logger.buildTag(new String[]{"YFBT", "YfBtManager"});

    /**
     * The holder class delays creating the instance until getInstance first touches it, and class
     * initialization ensures it is created only once.
     */
    private static class SingletonHolder {
        private final static BluetoothManager INSTANCE = new BluetoothManager();
    }

    public static BluetoothManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Looked up with HashMap equality on the device key and accessed without a lock, while the
     * callback list is guarded by its own monitor.
     */
    private final Map<Object, Connection> deviceContexts = new HashMap<>();
    private final List<ManagerCallback> callbacks = new ArrayList<>();
    /**
     * Read only when a Connection is first created; a key with no entry passes a null name.
     */
    private final Map<Object, String> deviceNames = new HashMap<>();

    private BluetoothManager() {
    }

    private final ManagerCallback protocolCallback = new ManagerCallback() {
        @Override
        public void onProtocolInstalled(Object device, boolean status) {
            Logger.info(tag, " 安装协议监听 protocalCallback : 设备  = " + device + ", 安装协议结果 = " + status);
            synchronized (callbacks) {
                // Walks from last to first, so a callback that removes itself during the call does
                // not make the loop skip the next entry; the lock is reentrant, so such a removal
                // can proceed.
                for (int i = callbacks.size() - 1; i >= 0; i--) {
                    callbacks.get(i).onProtocolInstalled(device, status);
                }
            }
        }

        @Override
        public void onDeviceChanged(Object device) {
            synchronized (callbacks) {
                for (int i = callbacks.size() - 1; i >= 0; i--) {
                    callbacks.get(i).onDeviceChanged(device);
                }
            }
        }
    };

    private DeviceListener listener;

    private final DeviceListener gattListener = new DeviceListener() {
        @Override
        public void onDataReceived(Object device, DeviceData data) {
            // Reads the field once into a local so that a setListener(null) between the check and
            // the call cannot lead to a call on null.
            DeviceListener copy = listener;
            if (copy != null) {
                copy.onDataReceived(device, data);
            }
        }
    };


    /**
     * Repeated calls with an equal key return the same Connection instance.
     */
    public Connection getOrCreateContext(Object device) {
        Connection context = deviceContexts.get(device);
        Logger.debug(tag, " Create device context , deviceId = " + device + ", deviceContext = " + context);
        if (context == null) {
            context = new Connection(device, deviceNames.get(device), protocolCallback, gattListener);
            Logger.debug(tag, "deviceContext is null and create it  =  " + context);
            deviceContexts.put(device, context);
        }
        return context;
    }

    /**
     * Removes the entry before closing it, so later lookups no longer find a closing connection;
     * an unknown key does nothing.
     */
    public void removeDevice(Object device) {
        Connection context = deviceContexts.remove(device);
        if (context != null) {
            context.close();
        }
    }

    @Nullable
    public Connection getContext(Object device) {
        return deviceContexts.get(device);
    }

    /**
     * Registering the same callback twice (by equals) has no effect, so each callback is notified
     * once per event.
     */
    public void addCallback(ManagerCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(ManagerCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Both failure paths call onFinish once and return without onStart; on success the protocol
     * takes over all progress reporting.
     */
    public void execute(@NonNull Object device, @NonNull ProgressListener progressListener) {
        Connection context = getContext(device);
        if (context == null) {
            Logger.warn(tag, "deviceContext is null. return YfBtStopCode.errorNoDevice");
            progressListener.onFinish(ResultCode.errorNoDevice);
            return;
        }

        ActiveProtocol protocol = context.getProtocol();
        if (protocol == null) {
            Logger.error(tag, "protocol is null. return YfBtStopCode.errorProtocolNotInstalled ");
            progressListener.onFinish(ResultCode.errorProtocolNotInstalled);
            return;
        }

        protocol.execute(progressListener);
    }
}
