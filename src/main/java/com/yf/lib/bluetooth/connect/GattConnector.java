/*
 * Keeps one GATT link to a single Bluetooth LE device, found by its address, and retries with
 * delays when the link drops or an attempt fails. All connection work runs on one handler thread:
 * either the main looper or a LooperThread owned by this connector. connect() posts
 * connectRunnable, which opens a handle with proxyGattCallback and arms a 45 s timeout. The proxy
 * moves each state callback onto that thread and sets the connection state; on a drop or error,
 * scheduleReconnect posts connectRunnable again after a delay until retryCount runs out. Every
 * other callback is passed on to the protocol callback, and a partial wake lock is held while a
 * link is being set up.
 */
package com.yf.lib.bluetooth.connect;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.connect.gatt.GattHelper;
import com.yf.lib.bluetooth.retry.RetryScheduler;
import com.yf.lib.bluetooth.util.BluetoothUtil;
import com.yf.lib.bluetooth.util.LooperThread;
import com.yf.lib.log.Logger;

import java.lang.reflect.Method;

/**
 * 蓝牙连接器，具备异常重连的功能。
 */
public class GattConnector extends Connector {

    private static final String TAG = Logger.buildTag("YFBT", "Connector", "YfBtConnector");

    /**
     * Handed back to the listener with every state change, and part of the worker thread's name.
     */
    private final Object deviceId;
    private String deviceAddress;
    /**
     * Attempts left: connectRunnable takes one off per attempt and stops once it is negative.
     * release() sets it to MIN_VALUE to end retries, and a connection with
     * autoConnectWhenDisconnected sets it to MAX_VALUE. It is volatile because release() writes it
     * from the caller's thread.
     */
    private volatile int retryCount;
    private int retryIntervalInMs;
    private int longRetryIntervalInMs;
    /**
     * Raised by every scheduleReconnect and by every failure whose client interface reads 0. Reset
     * by connect() and by STATE_CONNECTED. Above 4, the long retry interval is used.
     */
    private int continuousDisconnectedCount;
    /**
     * Added to the retry delay, together with the gap below, only when scheduleReconnect is asked
     * to detect the trigger duration.
     */
    private int triggerDurationInMs;
    private int triggerAndConnectGapInMs;

    /**
     * When set, reaching the connected state makes retries effectively unlimited.
     */
    private final boolean autoConnectWhenDisconnected;

    /**
     * Resolved from deviceAddress on the first attempt and then reused for every later attempt.
     */
    private BluetoothDevice device;
    private final Context context;
    /**
     * Volatile because connect() and getConnectionState() read it from caller threads, while the
     * handler thread writes it.
     */
    private volatile ConnectionState connectionState;
    private BluetoothGatt gatt; //当前连接对象
    private BluetoothGattCallback protocolGattCallback;
    private final Handler threadHandler; // 连接任务所在线程：useMainThread时使用主线程handler，否则构建副线程。
    /**
     * Set once by release(), and never cleared in the shown code.
     */
    private volatile boolean isReleased;
    /**
     * Set by disconnect() and cleared by connect(). Callbacks and connectRunnable check it to stop
     * work that is already on its way.
     */
    private volatile boolean isCancel;
    private final boolean useMainThread;
    private RetryScheduler retryScheduler; //重连调度器，持有threadHandler。

    /**
     * Non-null only while held. Both the acquire and release methods are synchronized on this
     * connector.
     */
    private PowerManager.WakeLock connectingWakeLock = null;

    /**
     * Called only from Builder.build() after all its checks pass. Each instance gets its own
     * handler, and the RetryScheduler shares that handler.
     */
    private GattConnector(
            @NonNull Object deviceId, @NonNull String deviceAddress, int retryCount, int retryIntervalInMs,
            int longRetryIntervalInMs, int triggerDurationInMs, int triggerAndConnectGapInMs, boolean useMainThread,
            boolean autoConnectWhenDisconnected, Context context, @NonNull ConnectListener listener,
            @NonNull BluetoothGattCallback protocolGattCallback) {
        this.listener = listener;
        this.deviceId = deviceId;
        this.deviceAddress = deviceAddress;
        this.retryCount = retryCount;
        this.retryIntervalInMs = retryIntervalInMs;
        this.longRetryIntervalInMs = longRetryIntervalInMs;
        this.triggerDurationInMs = triggerDurationInMs;
        this.triggerAndConnectGapInMs = triggerAndConnectGapInMs;
        this.autoConnectWhenDisconnected = autoConnectWhenDisconnected;
        this.context = context;
        this.protocolGattCallback = protocolGattCallback;
        connectionState = ConnectionState.disconnected;
        this.useMainThread = useMainThread;
        if (useMainThread) {
            threadHandler = new Handler(Looper.getMainLooper());
        } else {
            threadHandler = LooperThread.create("connectHandler-" + deviceId);
        }
        retryScheduler = new RetryScheduler(context, threadHandler);
    }

    @Override
    public ConnectionState getConnectionState() {
        // Once released or cancelled, the state reads as disconnected whatever the callbacks last
        // set, and that value is written back to the field.
        if (connectionState == null || isReleased || isCancel) {
            connectionState = ConnectionState.disconnected;
        }
        return connectionState;
    }

    /**
     * The checks run in build(), not in the setters, so fields can be set in any order.
     */
    public static class Builder {

        private Object deviceId;
        private String deviceAddress;
        /**
         * -1 makes build() fail unless a retry count of zero or more is set.
         */
        private int retryCount = -1;
        private int retryIntervalInMs;
        private int longRetryIntervalInMs;
        private int triggerDurationInMs;
        private int triggerAndConnectGapInMs;
        private ConnectListener listener;
        private Context context;
        /**
         * Connection work runs on the main looper unless this is set to false.
         */
        private boolean useMainThread = true;
        private BluetoothGattCallback protocolGattCallback;
        private boolean autoConnectWhenDisconnected;

        public Builder setDeviceId(@NonNull Object deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDeviceAddress(@NonNull String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setUseMainThread(boolean useMainThread) {
            this.useMainThread = useMainThread;
            return this;
        }

        public Builder setListener(@NonNull ConnectListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setContext(@NonNull Context context) {
            // Keeps the application context rather than the context passed in.
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder setRetryIntervalInMs(int retryIntervalInMs) {
            this.retryIntervalInMs = retryIntervalInMs;
            return this;
        }

        public Builder setLongRetryIntervalInMs(int longRetryIntervalInMs) {
            this.longRetryIntervalInMs = longRetryIntervalInMs;
            return this;
        }

        public Builder setTriggerDurationInMs(int triggerDurationInMs) {
            this.triggerDurationInMs = triggerDurationInMs;
            return this;
        }

        public Builder setTriggerAndConnectGapInMs(int triggerAndConnectGapInMs) {
            this.triggerAndConnectGapInMs = triggerAndConnectGapInMs;
            return this;
        }

        public Builder setProtocolGattCallback(BluetoothGattCallback protocolGattCallback) {
            this.protocolGattCallback = protocolGattCallback;
            return this;
        }

        public Builder setAutoConnectWhenDisconnected(boolean autoConnectWhenDisconnected) {
            this.autoConnectWhenDisconnected = autoConnectWhenDisconnected;
            return this;
        }

        /**
         * Checks the settings before construction. For example, a retry interval of 6000 with
         * trigger 2000 and gap 5000 fails because 7000 > 6000. The long retry interval is not
         * checked.
         */
        public GattConnector build() {
            Logger.trace(TAG, " 创建一个连接者 ，把监听设置进去 protocolGattCallback");
            if (null == deviceId) {
                throw new IllegalArgumentException("Device id is null");
            }
            if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
                throw new IllegalArgumentException("Invalid device address " + deviceAddress);
            }
            if (retryCount < 0) {
                throw new IllegalArgumentException("Retry count can not be minus");
            }
            // The retry interval must be at least 6000 ms, and both the trigger duration and
            // trigger plus gap must fit within it.
            if (retryIntervalInMs < 6000) {
                throw new IllegalArgumentException("Retry interval can not be less than 6000 milliseconds");
            }
            if (triggerDurationInMs > retryIntervalInMs) {
                throw new IllegalArgumentException("Trigger duration can not be greater than retry interval");
            }
            if ((triggerDurationInMs + triggerAndConnectGapInMs) > retryIntervalInMs) {
                throw new IllegalArgumentException("The sum of trigger duration and gap can not be greater than retry interval");
            }
            if (null == listener) {
                throw new IllegalArgumentException("Connect listener can not be null");
            }
            if (null == context) {
                throw new IllegalArgumentException("Context can not be null");
            }
            if (null == protocolGattCallback) {
                throw new IllegalArgumentException("Protocol gatt callback can not be null");
            }
            return new GattConnector(
                    deviceId, deviceAddress, retryCount, retryIntervalInMs, longRetryIntervalInMs,
                    triggerDurationInMs, triggerAndConnectGapInMs, useMainThread,
                    autoConnectWhenDisconnected, context, listener, protocolGattCallback);
        }
    }

    @Override
    public boolean connect() {
        Logger.debug(TAG, "connect connectionState:" + connectionState);
        if (connectionState == ConnectionState.connecting || connectionState == ConnectionState.connected) {
            return true;
        }
        acquireWakeLock();
        isCancel = false;
        continuousDisconnectedCount = 0;
        // Removing any pending attempt first leaves exactly one connectRunnable queued.
        threadHandler.removeCallbacks(connectRunnable);
        threadHandler.post(connectRunnable);
        return false;
    }

    @Override
    public boolean reconnect() {
        Logger.debug(TAG, "reconnect");
        if (null != threadHandler) {
            if (threadHandler instanceof LooperThread) {
                if (!((LooperThread) threadHandler).isAlive()) {
                    Logger.warn(TAG, "reconnect threadHandler is not alive");
                    return false;
                }
            }
            threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "reconnect device gatt is " + (gatt != null));
                    // Read once into a local, because callbacks on the same thread may replace the
                    // field.
                    BluetoothGatt tmpGatt = gatt;
                    if (null != tmpGatt) {
                        try {
                            tmpGatt.disconnect();
                        } catch (SecurityException e) {
                        }
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void disconnect() {
        Logger.debug(TAG, "disconnect");
        isCancel = true;
        if (null != threadHandler) {
            if (threadHandler instanceof LooperThread) {
                if (!((LooperThread) threadHandler).isAlive()) {
                    Logger.warn(TAG, "disconnect threadHandler is not alive");
                    return;
                }
            }
            // Pending timeout and attempts are dropped, so nothing reconnects after the teardown
            // runnable.
            threadHandler.removeCallbacks(timeoutRunnable);
            threadHandler.removeCallbacks(connectRunnable);
            threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.verbose(TAG, "disconnect device gatt is " + (gatt != null));
                    // Captured before closeGatt() nulls the field, so the protocol callback still
                    // gets the handle.
                    BluetoothGatt tmpGatt = gatt;
                    closeGatt();
                    updateState(ConnectionState.disconnected, DisconnectReason.NONE);
                    if (protocolGattCallback != null) {
                        protocolGattCallback.onConnectionStateChange(tmpGatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
                    }
                }
            });
        }
    }

    @Override
    public void release() {
        Logger.debug(TAG, "release");
        releaseWakeLock();
        isReleased = true;
        retryCount = Integer.MIN_VALUE;
        if (threadHandler == null) {
            Logger.warn(TAG, "threadHandler is null");
            return;
        }
        if (threadHandler instanceof LooperThread) {
            if (!((LooperThread) threadHandler).isAlive()) {
                Logger.warn(TAG, "release threadHandler is not alive");
                return;
            }
        }
        threadHandler.removeCallbacks(timeoutRunnable);
        threadHandler.removeCallbacks(connectRunnable);
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "release connector gatt is " + (gatt != null) + ", retryCount=" + retryCount);
                // Set again on the handler thread, where connectRunnable reads it.
                retryCount = Integer.MIN_VALUE;
                BluetoothGatt tmpGatt = gatt;
                closeGatt();
                updateState(ConnectionState.disconnected, DisconnectReason.NONE);
                if (protocolGattCallback != null) {
                    protocolGattCallback.onConnectionStateChange(tmpGatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
                }
            }
        });
        retryScheduler.cancel();
        if (threadHandler instanceof LooperThread) {
            ((LooperThread) threadHandler).quit();
        }
    }

    private void updateState(ConnectionState newConnectionState, DisconnectReason disconnectReason) {
        // Every state report goes through here. The new state is stored before the listener is
        // told, with both the old and the new state. Wake lock rules: ERROR always releases it,
        // entering connected releases it, falling from connected to connecting takes it again, and
        // disconnected releases it.
        final ConnectionState oldConnectionState = connectionState;
        connectionState = newConnectionState;
        releaseWakeLockOnState(disconnectReason);
        switch (newConnectionState) {
            case connected:
                if (oldConnectionState != ConnectionState.connected) {
                    releaseWakeLock();
                }
                break;
            case connecting:
                // 仅在已连接状态转为重连中时才获取唤醒锁
                if (oldConnectionState == ConnectionState.connected) {
                    acquireWakeLock();
                }
                break;
            case disconnected:
                releaseWakeLock();
                break;
        }
        if (null != listener) {
            listener.onConnectionStateChanged(deviceId, deviceAddress, oldConnectionState, newConnectionState, disconnectReason);
        }
    }

    @Override
    public String getDeviceAddress() {
        return deviceAddress;
    }

    /** A failed link gives up the lock at once; the retry takes it again when it starts. */
    private void releaseWakeLockOnState(DisconnectReason disconnectReason) {
        if (disconnectReason == DisconnectReason.ERROR) {
            releaseWakeLock();
        }
    }


    private void changeState(ConnectionState newConnectionState, DisconnectReason disconnectReason) {
        // Both end states drop any queued attempt. Connected with autoConnectWhenDisconnected also
        // raises retryCount to MAX_VALUE, so later drops keep retrying without limit.
        if (newConnectionState == ConnectionState.connected) {
            threadHandler.removeCallbacks(connectRunnable);
            if (autoConnectWhenDisconnected) {
                retryCount = Integer.MAX_VALUE;
            }
        } else if (newConnectionState == ConnectionState.disconnected) {
            threadHandler.removeCallbacks(connectRunnable);
        }
        updateState(newConnectionState, disconnectReason);
    }

    private void closeGatt() {
        // Reads the field once, disconnects and then closes the handle, and ignores
        // NullPointerException and SecurityException. The field is set to null even when those are
        // thrown, and a call with no handle does nothing.
        BluetoothGatt bluetoothGatt = gatt;
        if (null != bluetoothGatt) {
            try {
                Logger.debug(TAG, "Close curGatt:" + gatt);
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            } catch (NullPointerException e) {
            } catch (SecurityException ignore) {
            }
            gatt = null;
        }
    }


    /**
     * Armed for 45 s by each attempt and removed by every connection state callback. If it fires,
     * the attempt counts as a drop and a retry is scheduled.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "timeoutRunnable");
            scheduleReconnect(false);
        }
    };

    /**
     * One connection attempt on the handler thread. It spends a retry, resolves the device,
     * reports connecting, replaces any old handle and opens a new one with the proxy callback.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace with retryCount 3: attempts run with 3→2, 2→1, 1→0 and 0→-1, and the next run
            // sees -1 and reports disconnected. That is four attempts in all; the last two come
            // with no delay, because scheduleReconnect only waits while the count is above 0.
            if (retryCount >= 0) {
                retryCount--;
            } else {
                Logger.debug(TAG, "connectRunnable disconnected retryCount:" + retryCount);
                changeState(ConnectionState.disconnected, DisconnectReason.NONE);
                return;
            }
            // Any Throwable from the lookup, including one from a missing default adapter, reports
            // disconnected with ERROR, and no retry is scheduled.
            if (null == device) {
                try {
                    device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
                    if (null == device) {
                        Logger.debug(TAG, "device is null");
                        changeState(ConnectionState.disconnected, DisconnectReason.ERROR);
                        return;
                    }
                } catch (Throwable e) {
                    Logger.debug(TAG, "Get device error, " + e.getMessage());
                    changeState(ConnectionState.disconnected, DisconnectReason.ERROR);
                    return;
                }
            }
            // A link that is already up needs no new attempt.
            if (connectionState == ConnectionState.connected) {
                Logger.debug(TAG, "Stop connectRunnable because connectionState: YfBtConnectionState.connected");
                return;
            }
            // The listener sees connecting on each attempt, not only the first one.
            changeState(ConnectionState.connecting, DisconnectReason.NONE);
            String devName = null;
            try {
                devName = device.getName();
            } catch (SecurityException ignore) {
            }
            Logger.debug(TAG, "connecting to deviceAddress:" + deviceAddress + ",deviceName:" + devName);

            // Only one handle is kept open, so a leftover one from an earlier attempt is closed
            // before a new one is opened.
            if (null != gatt) {
                closeGatt();
            }
            // Returns without opening a handle; the disconnect or release runnable does the state
            // report.
            if (isCancel || isReleased) {
                Logger.debug(TAG, "connectRunnable isCancel:" + isCancel + ",isReleased:" + isReleased);
                return;
            }
            // The timeout is armed before connectGatt, so a call that never produces a callback
            // still leads to a retry.
            threadHandler.removeCallbacks(timeoutRunnable);
            threadHandler.postDelayed(timeoutRunnable, 45000L);
            try {
                // From API 23 the LE transport is requested directly. On API 21–22 the
                // four-argument method is found by reflection, and older versions use the
                // three-argument call with no transport.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gatt = device.connectGatt(context, false, proxyGattCallback, BluetoothDevice.TRANSPORT_LE);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        Method connectGatt = device.getClass().getMethod("connectGatt", Context.class, boolean.class, BluetoothGattCallback.class, int.class);
                        gatt = (BluetoothGatt) connectGatt.invoke(device, context, false, proxyGattCallback, BluetoothDevice.TRANSPORT_LE);
                    } catch (Exception e) {
                        Logger.debug(TAG, e.getMessage());
                        if (null != gatt) {
                            closeGatt();
                        }
                        // 反射调用失败时退回不指定transport的连接方式
                        gatt = device.connectGatt(context, false, proxyGattCallback);
                    }
                } else {
                    gatt = device.connectGatt(context, false, proxyGattCallback);
                }
                // A null handle cancels the timeout and hands off to BluetoothSwitcher; no retry
                // is queued here.
                if (null == gatt) {
                    threadHandler.removeCallbacks(timeoutRunnable);
                    Logger.debug(TAG, "Bluetooth switch");
                    BluetoothSwitcher.getInstance().switchBluetooth();
                }
            } catch (SecurityException ignore) {
                // A permission failure releases the whole connector, which ends retries and quits
                // the worker thread.
                release();
            }
            Logger.debug(TAG, "curGatt:" + gatt);
            // With Bluetooth off after the attempt, disconnected with ERROR is reported and any
            // queued attempt is dropped.
            if (!BluetoothUtil.isBluetoothEnabled()) {
                changeState(ConnectionState.disconnected, DisconnectReason.ERROR);
            }
        }
    };

    /**
     * Stands between the platform and the protocol callback. It takes over connection state
     * handling, turns failed service discovery or characteristic reads into a disconnect, and
     * passes everything else through unchanged.
     */
    private BluetoothGattCallback proxyGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // State changes are handled on the connect thread, so the handle field is only touched
            // there while that thread is alive.
            if (Looper.myLooper() != threadHandler.getLooper() && threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectionStateChange(gatt, status, newState);
                }
            })) {
                return;
            }
            Logger.debug(TAG, "onConnectionStateChange device:" + device + ",status:" + status + ",newState:" + newState + ",isReleased:" + isReleased + ",isCancel:" + isCancel);
            threadHandler.removeCallbacks(timeoutRunnable);

            // After cancel or release, every queued runnable and message on the handler is
            // removed, including retries and the timeout. The handle is closed and the protocol is
            // told about a clean disconnect, but the listener is not notified.
            if (isReleased || isCancel) {
                if (threadHandler != null) {
                    threadHandler.removeCallbacksAndMessages(null);
                }
                closeGatt();
                protocolGattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
                return;
            }

            if (GattConnector.this.gatt != gatt) {
                if (null != GattConnector.this.gatt) {
                    Logger.debug(TAG, "m_Gatt.getDevice(): " + GattConnector.this.gatt.getDevice() + ",old gatt:" + GattHelper.getClientIf(GattConnector.this.gatt));
                }
                if (null != gatt) {
                    Logger.debug(TAG, "gatt.getDevice(): " + gatt.getDevice() + ",new gatt:" + GattHelper.getClientIf(gatt));
                }
            }
            // The field follows the handle from the callback, which may be a different object from
            // the one connectRunnable stored; the lines above only log that case.
            GattConnector.this.gatt = gatt;

            int clientIf = GattHelper.getClientIf(GattConnector.this.gatt);
            Logger.debug(TAG, "clientIf:" + clientIf);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothGatt.STATE_DISCONNECTED: {
                        // The retry is scheduled before the state changes. The listener then sees
                        // connecting rather than disconnected, even when no retries remain:
                        // connectRunnable reports disconnected later.
                        scheduleReconnect(false);
                        updateState(ConnectionState.connecting, DisconnectReason.NONE);
                        protocolGattCallback.onConnectionStateChange(gatt, status, newState);
                        break;
                    }

                    case BluetoothGatt.STATE_CONNECTING: {
                        Logger.debug(TAG, "BluetoothGatt.STATE_CONNECTING");
                        break;
                    }

                    case BluetoothGatt.STATE_CONNECTED: {
                        // A successful connection resets the count, so the next drop starts again
                        // on the short interval.
                        continuousDisconnectedCount = 0;
                        changeState(ConnectionState.connected, DisconnectReason.NONE);
                        protocolGattCallback.onConnectionStateChange(gatt, status, newState);
                        break;
                    }

                    default: {
                    }
                }
            } else {
                // A client interface of 0 is counted and handed to BluetoothSwitcher. No retry is
                // queued and neither callback is notified, and the timeout was already removed
                // above.
                if (clientIf == 0) {
                    continuousDisconnectedCount++;
                    Logger.debug(TAG, "Bluetooth switch");
                    BluetoothSwitcher.getInstance().switchBluetooth();
                    return;
                }
                // 状态码133时重连前先触发扫描
                scheduleReconnect(status == 133);
                updateState(ConnectionState.connecting, DisconnectReason.ERROR);
                protocolGattCallback.onConnectionStateChange(gatt, status, BluetoothGatt.STATE_DISCONNECTED);
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger.trace(TAG, " 代理gattCallback 连接成功之后，执行发现服务  onServicesDiscovered ");
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Logger.error(TAG, "service discovered, error status=" + status);
                gatt.disconnect();
            }

            protocolGattCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Logger.error(TAG, "characteristic read, error status=" + status);
                gatt.disconnect();
            }
            protocolGattCallback.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            protocolGattCallback.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            protocolGattCallback.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            protocolGattCallback.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger.trace(TAG, " 代理gattCallback onDescriptorWrite 回调 ");
            protocolGattCallback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            protocolGattCallback.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            protocolGattCallback.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            protocolGattCallback.onMtuChanged(gatt, mtu, status);
        }
    };

    /**
     * Only makes and acquires a lock when none is held, so repeated calls do not stack. The lock
     * is acquired without a timeout and is held until releaseWakeLock().
     */
    private synchronized void acquireWakeLock() {
        Logger.info(TAG, "acquire connecting wake lock");
        if (connectingWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            connectingWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            if (connectingWakeLock != null) {
                connectingWakeLock.acquire();
            }
        }
    }

    /**
     * Safe to call repeatedly: once the lock is released and the field set to null, later calls
     * only log.
     */
    private synchronized void releaseWakeLock() {
        Logger.info(TAG, "release connecting wake lock");
        if (connectingWakeLock != null) {
            connectingWakeLock.release();
            connectingWakeLock = null;
        }
    }

    /**
     * Example: after five drops in a row, continuousDisconnectedCount is 5 > 4, so
     * longRetryIntervalInMs is returned until a connection or connect() resets the count.
     */
    public int getRetryIntervalInMs() {
        if (continuousDisconnectedCount > 4) {
            return longRetryIntervalInMs;
        }
        return retryIntervalInMs;
    }

    /**
     * Counts the drop, refreshes and closes the current handle, cancels the scheduler and any
     * queued attempt, then queues the next connectRunnable. With detectTriggerDuration, interval
     * 6000, trigger 2000 and gap 1000: the scheduler gets a retry delay of 6000 and a timeout
     * delay of 8000, and the attempt waits 9000 ms.
     */
    public void scheduleReconnect(boolean detectTriggerDuration) {
        continuousDisconnectedCount++;
        GattHelper.refreshGatt(gatt);
        closeGatt();
        if (threadHandler != null) {
            retryScheduler.cancel();
            threadHandler.removeCallbacks(connectRunnable);
            // When no delayed retries remain, connectRunnable runs at once, either to make the
            // last attempt or to report disconnected.
            if (retryCount <= 0) {
                threadHandler.post(connectRunnable);
            } else {
                long retryIntervalInMs = getRetryIntervalInMs();
                long delay = retryIntervalInMs;
                if (detectTriggerDuration) {
                    retryScheduler.setRetryDelay(retryIntervalInMs);
                    retryScheduler.setTimeoutDelay(retryIntervalInMs + triggerDurationInMs);
                    delay += (triggerDurationInMs + triggerAndConnectGapInMs);
                }
                threadHandler.postDelayed(connectRunnable, delay);

                Logger.debug(TAG, "retryConnect continuousDisconnectedCount:" + continuousDisconnectedCount
                        + ",delay:" + delay + ",scannerFlag:" + detectTriggerDuration);
            }
        }
    }

    @Override
    public String toString() {
        return "YfBtConnector{" +
                "deviceId:" + deviceId +
                ", deviceAddress:" + deviceAddress +
                ", retryCount:" + retryCount +
                ", retryConnectIntervalInMs:" + retryIntervalInMs +
                ", longRetryConnectIntervalInMs:" + longRetryIntervalInMs +
                ", continuousDisconnectedCount:" + continuousDisconnectedCount +
                ", triggerDurationInMs:" + triggerDurationInMs +
                ", triggerAndConnectGapInMs:" + triggerAndConnectGapInMs +
                ", autoConnectWhenDisconnected:" + autoConnectWhenDisconnected +
                ", device:" + device +
                ", listener:" + listener +
                ", context:" + context +
                ", connectionState:" + connectionState +
                ", curGatt:" + gatt +
                ", protocolGattCallback:" + protocolGattCallback +
                ", threadHandler:" + threadHandler +
                ", isReleased:" + isReleased +
                ", isCancel:" + isCancel +
                ", useMainThread:" + useMainThread +
                ", connectingWakeLock:" + connectingWakeLock +
                ", connectRunnable:" + connectRunnable +
                ", proxyGattCallback:" + proxyGattCallback +
                "}";
    }
}
