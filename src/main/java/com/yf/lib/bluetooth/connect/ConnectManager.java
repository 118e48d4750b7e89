/*
 * Keeps one Connector per device id in a concurrent map and acts as the single entry point for
 * connecting, disconnecting and closing devices. Call init before connect, because connect uses
 * the stored application context and factory. Each connector is built with a shared internal
 * listener that forwards state changes to every registered ConnectListener. After each new
 * connection, a lazily created SyncCache is attached to the device's Connection, and the addresses
 * of all current connectors are saved into it.
 */
package com.yf.lib.bluetooth.connect;

import android.content.Context;
import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.device.BluetoothManager;
import com.yf.lib.bluetooth.device.Connection;
import com.yf.lib.bluetooth.device.data.sync.cache.SyncCache;
import com.yf.lib.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectManager {

    private static final String TAG = Logger.makeTag("YFBT", "Connector", "YfBtConnectManager");


    private Context context;

    private ConnectorFactory connectorFactory;

    /**
     * It is volatile so the double-checked locking in ensureSyncCache publishes a fully built
     * cache to every thread.
     */
    private volatile SyncCache syncCache;
    private final List<ConnectListener> listeners = new CopyOnWriteArrayList<>();

    private final Map<Object, Connector> connectors = new ConcurrentHashMap<>();

    private final byte[] lock = new byte[0];

    private ConnectManager() {
    }

    /**
     * The nested holder class creates the instance the first time it is used, and class loading
     * makes that creation thread-safe.
     */
    public static ConnectManager getInstance() {
        return ConnectorManagerHolder.INSTANCE;
    }

    /**
     * Keeps the application context rather than the caller's, so no Activity is held. A factory
     * already present is kept.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        if (connectorFactory == null) {
            this.connectorFactory = new DefaultConnectorFactory(context);
        }
    }


    private static class ConnectorManagerHolder {
        private static final ConnectManager INSTANCE = new ConnectManager();
    }


    public void onDestroy(Context context) {
        Logger.debug(TAG, "onDestroy connectorMap.size:" + connectors.size());
        if (connectors.isEmpty()) {
            return;
        }
        Set<Object> objectSet = connectors.keySet();
        Iterator<Object> objectIterator = objectSet.iterator();
        Object key = null;

        // close removes entries while this loop runs; ConcurrentHashMap's weakly consistent
        // iterator allows this without a ConcurrentModificationException.
        while (objectIterator.hasNext()) {
            key = objectIterator.next();
            disconnect(key);
            close(key);
        }
        connectors.clear();
    }

    /**
     * 连接设备；已在连接中或已连接则忽略，已断开的旧连接器会先关闭再重新创建。
     */
    public void connect(@NonNull Object deviceId,
                        @NonNull String deviceAddress,
                        int retryCount, boolean autoConnectWhenDisconnected) {
        Logger.info(TAG, "connect deviceId:" + deviceId + ", deviceAddress:" + deviceAddress + ", retryCount:" + retryCount + ", autoConnectWhenDisconnected:" + autoConnectWhenDisconnected);
        if (deviceId == null) {
            return;
        }
        // 获取缓存的连接器
        Connector cachedConnector = connectors.get(deviceId);
        // 若缓存存在
        if (cachedConnector != null) {
            Logger.debug(TAG,"cachedConnector:"+cachedConnector);
            // A disconnected connector is closed, which also drops the device's Connection, so
            // getOrCreateContext below builds a fresh one.
            switch (cachedConnector.getState()) {
                case connecting:
                case connected:
                    // 连接中或者已连接则不处理
                    return;
                case disconnected:
                    close(deviceId);
                    break;
            }
        }

        // 获取或创建设备上下文
        Connection context = BluetoothManager.getInstance()
                .getOrCreateContext(deviceId);

        // The connector gets the shared forwarding listener, not any caller listener. The
        // autoConnectWhenDisconnected flag is passed into the factory's isUseDefaultWorker slot.
        Connector connector = connectorFactory.createConnector(this.context, deviceId, deviceAddress,
                listener, context.getGattCallback(), retryCount, autoConnectWhenDisconnected);
        connectors.put(deviceId, connector);
        connector.connect();
        ensureSyncCache();
        context.setSyncCache(syncCache);
        // Saves the address of every connector in the map, not only the new one.
        saveConnectorList();
    }

    private void ensureSyncCache() {
        if (syncCache == null) {
            synchronized (lock) {
                if (syncCache == null) {
                    // The cache is stored under the app's private file "sync_cache" and is given
                    // the number 10.
                    syncCache = new SyncCache(context.getFileStreamPath("sync_cache"), 10);
                }
            }
        }
    }

    private void saveConnectorList() {
        List<String> addressList = new ArrayList<>();
        for (Map.Entry<Object, Connector> entry : connectors.entrySet()) {
            addressList.add(entry.getValue().getDeviceAddress());
        }
        if (syncCache != null) {
            syncCache.saveAddressList(addressList);
        }
    }

    public void disconnect(Object deviceId) {
        if (deviceId == null) {
            return;
        }
        Connector connector = connectors.get(deviceId);
        if (connector != null) {
            connector.disconnect();
        }
    }

    /**
     * A null id returns false. An unknown id, or any state other than connected, returns true;
     * only a connected connector's own isReady can give false.
     */
    public boolean isReady(Object deviceId) {
        if (deviceId == null) {
            return false;
        }
        Connector connector = connectors.get(deviceId);
        if (connector != null) {
            if (connector.getState() == ConnectionState.connected) {
                return connector.isReady();
            }
        }
        return true;
    }

    public void close(Object deviceId) {
        if (deviceId == null) {
            return;
        }
        Connector connector = connectors.get(deviceId);
        if (connector != null) {
            // Closes the connector, then removes it and the device's Connection, so a later
            // connect starts clean; an unknown id does nothing.
            connector.close();
            connectors.remove(deviceId);
            // 移除设备上下文
            BluetoothManager.getInstance().removeDevice(deviceId);
        }
    }

    /**
     * A null or unknown id returns an empty string instead of null.
     */
    public String getDeviceAddress(Object deviceId) {
        if (deviceId == null) {
            return "";
        }
        Connector connector = connectors.get(deviceId);
        if (connector != null) {
            return connector.getDeviceAddress();
        }
        return "";
    }

    public void addListener(@NonNull ConnectListener listener) {
        // 防止监听被重复注册
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners are notified in the order they were registered.
     */
    private final ConnectListener listener = new ConnectListener() {
        @Override
        public void onConnectionStateChanged(Object deviceId, String deviceAddress, ConnectionState oldState,
                      ConnectionState newState, DisconnectReason disconnectReason) {
            Logger.debug(TAG, "deviceId:" + deviceId+",oldState:"+oldState+",newState:"+newState);
            for (ConnectListener listener : listeners) {
                listener.onConnectionStateChanged(deviceId, deviceAddress, oldState, newState, disconnectReason);
            }
        }
    };

    public ConnectionState getConnectionState(Object deviceId) {
        // deviceId must not be null, because ConcurrentHashMap.get throws NullPointerException on
        // a null key. An unknown id reports disconnected.
        Connector connector = connectors.get(deviceId);
        if (connector != null) {
            return connector.getState();
        }
        return ConnectionState.disconnected;
    }
}
