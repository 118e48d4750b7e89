/*
 * Reads, writes and notification setup go through one FIFO on the main looper, and a step releases
 * it through opDone, either at once when it cannot start or from the matching gattCallback method.
 * The gattCallback drives the life cycle: a successful connect stores the handle and starts
 * discovery, discovery installs WatchProtocol or the firmware ProtocolV0, and a drop or close
 * clears handle and protocol and closes both transaction frameworks. Command packets go first to
 * the TransactionQueue, then to the TransactionRunner, and the rest reach the DeviceListener. The
 * device info strings are never null, so they can be read before loading finishes.
 */
package com.yf.lib.bluetooth.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.yf.lib.bluetooth.b.b.transaction.DeviceTransaction;
import com.yf.lib.bluetooth.b.b.transaction.TransactionQueue;
import com.yf.lib.bluetooth.device.callback.BatteryCallback;
import com.yf.lib.bluetooth.device.callback.Transaction;
import com.yf.lib.bluetooth.device.callback.TransactionRunner;
import com.yf.lib.bluetooth.device.data.sync.cache.SyncCache;
import com.yf.lib.bluetooth.task.DeviceData;
import com.yf.lib.log.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

/**
 * One device's GATT link as the protocol sees it: on connect it discovers the services, installs
 * the protocol (notifications on), runs GATT operations one at a time, and routes each incoming
 * packet to the transaction framework it belongs to.
 */
public class Connection {

    private static final String TAG = Logger.buildTag("YFBT", "Connection");

    /**
     * An opaque key passed back in every ManagerCallback and DeviceListener call, so the manager
     * can tell links apart.
     */
    private final Object id;
    private volatile String name;
    private final ManagerCallback managerCallback;
    private final DeviceListener deviceListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending GATT steps in FIFO order; the list is only touched inside runnables posted to
     * handler, and opRunning marks a step that has started but not yet called opDone.
     */
    private final Deque<Runnable> gattOps = new ArrayDeque<>();
    private boolean opRunning;
    /**
     * The caller of the read in flight; onCharacteristicRead takes and clears it, and a lost link
     * hands it onSkip so its caller still gets an answer.
     */
    private GattCallback pendingRead;
    private volatile BluetoothGatt gatt;
    private volatile ActiveProtocol protocol;
    private SyncCache syncCache;
    /**
     * These strings start empty and their setters turn null into empty, so the getters never
     * return null.
     */
    private volatile String firmwareVersion = "";
    private volatile String hardwareVersion = "";
    private volatile String serialNumber = "";
    private volatile String modelName = "";
    private volatile String status = "";
    private final TransactionRunner transactionRunner;
    private final TransactionQueue transactionQueue;

    public Connection(Object id, String name, ManagerCallback managerCallback, DeviceListener deviceListener) {
        this.id = id;
        this.name = name;
        this.managerCallback = managerCallback;
        this.deviceListener = deviceListener;
        // Both transaction frameworks send through writeCommand, so their packets join the same
        // GATT queue as every other write, and both get the main-looper handler.
        this.transactionRunner = new TransactionRunner(this, this::writeCommand, handler);
        this.transactionQueue = new TransactionQueue(this::writeCommand, handler);
    }

    public Object getId() {
        return id;
    }

    public BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }

    public void setSyncCache(SyncCache syncCache) {
        this.syncCache = syncCache;
    }

    public ActiveProtocol getProtocol() {
        return protocol;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getModelName() {
        return modelName;
    }

    public String getStatus() {
        return status;
    }

    void setFirmwareVersion(String v) {
        firmwareVersion = v == null ? "" : v;
    }

    void setHardwareVersion(String v) {
        hardwareVersion = v == null ? "" : v;
    }

    void setSerialNumber(String v) {
        serialNumber = v == null ? "" : v;
    }

    void setModelName(String v) {
        modelName = v == null ? "" : v;
    }

    void setStatus(String v) {
        status = v == null ? "" : v;
    }

    public String getDeviceName() {
        return name == null ? "" : name;
    }

    public String getDeviceAddress() {
        BluetoothGatt g = gatt;
        // Empty while there is no link, since the address is taken from the live GATT handle.
        return g == null ? "" : g.getDevice().getAddress();
    }

    public DeviceModel getDeviceModel() {
        // The model is derived from the name alone, so it can change once the device's own name
        // replaces the one given at construction.
        return DeviceModel.fromDeviceName(getDeviceName());
    }

    public boolean isReady() {
        // Ready needs both a live handle and an installed protocol; close and link loss clear
        // both.
        return protocol != null && gatt != null;
    }

    public List<BluetoothGattService> getServices() {
        BluetoothGatt g = gatt;
        // Returns a copy of the list, or an empty list when there is no link.
        return g == null ? Collections.<BluetoothGattService>emptyList() : new ArrayList<>(g.getServices());
    }

    /** The H2DR/A5 transactions of this link. */
    public TransactionQueue getTransactionQueue() {
        return transactionQueue;
    }

    public void enqueue(DeviceTransaction transaction) {
        transactionQueue.enqueue(transaction);
    }

    /** Runs a [cmd][n] transaction after those already waiting. */
    public void run(Transaction transaction) {
        transactionRunner.run(transaction);
    }

    /** Keeps a handler for [cmd][n] packets the device sends unasked. */
    public void addPassive(Transaction transaction) {
        transactionRunner.addPassive(transaction);
    }

    /** Reads firmware, hardware, serial, name and status; then runs done. */
    public void loadDeviceInfo(Runnable done) {
        // DeviceInfoLoader is subclassed inline only to forward its finish hook to done, which may
        // be null.
        new DeviceInfoLoader() {
            @Override
            void onLoadFinished() {
                if (done != null) {
                    done.run();
                }
            }
        }.startLoading(this);
    }

    public void readBattery(BatteryCallback callback) {
        // The finish hook is left empty because only the battery read is used; its result goes to
        // callback.
        new DeviceInfoLoader() {
            @Override
            void onLoadFinished() {
            }
        }.readBattery(this, callback);
    }

    /** Reads one characteristic in turn with the other GATT operations. */
    public void read(UUID serviceUuid, UUID characteristicUuid, GattCallback callback) {
        enqueueOp(() -> {
            // The lookup happens inside the queued step, not at call time, so a link closed
            // meanwhile yields null and the step ends at once with onSkip.
            BluetoothGattCharacteristic ch = find(serviceUuid, characteristicUuid);
            if (ch == null) {
                opDone();
                callback.onSkip();
                return;
            }
            // Set before the read starts so that onCharacteristicRead finds it, and cleared again
            // if the stack refuses, since then no callback will come.
            pendingRead = callback;
            if (!gatt.readCharacteristic(ch)) {
                pendingRead = null;
                opDone();
                callback.onSkip();
            }
        });
    }

    void enableNotification(UUID serviceUuid, UUID characteristicUuid) {
        enqueueOp(() -> {
            BluetoothGattCharacteristic ch = find(serviceUuid, characteristicUuid);
            // If the characteristic is missing or the local notification flag cannot be set, the
            // step is dropped with a warning and the queue moves on.
            if (ch == null || !gatt.setCharacteristicNotification(ch, true)) {
                Logger.warn(TAG, "notification not enabled on " + characteristicUuid);
                opDone();
                return;
            }
            // Remote notifications also need the client configuration descriptor written; a
            // characteristic without one gets only the local flag, and the step ends here.
            BluetoothGattDescriptor cccd = ch.getDescriptor(GattUuids.clientConfigDescriptor);
            if (cccd == null) {
                opDone();
                return;
            }
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // On success the step stays open until onDescriptorWrite calls opDone; a refused write
            // is ended here.
            if (!gatt.writeDescriptor(cccd)) {
                opDone();
            }
        });
    }

    /** Turns on notifications of a characteristic of any service, in turn with the other GATT operations. */
    public void enableNotificationOf(UUID serviceUuid, UUID characteristicUuid) {
        enableNotification(serviceUuid, characteristicUuid);
    }

    /** Runs task once the GATT operations queued before it are done. */
    void afterPendingOps(Runnable task) {
        enqueueOp(() -> {
            // Releases the queue before task runs, so GATT steps that task enqueues can start;
            // since the queue is FIFO, task runs only after every earlier step has finished.
            opDone();
            task.run();
        });
    }

    void onProtocolInstalled(boolean ok) {
        Logger.info(TAG, "protocol installed " + ok + " on " + getDeviceAddress());
        managerCallback.onProtocolInstalled(id, ok);
    }

    private void writeCommand(byte[] packet) {
        write(GattUuids.cmdCharacteristic, packet);
    }

    /** Writes bytes to the main service's characteristic in turn with the other GATT operations. */
    public void write(UUID characteristicUuid, byte[] value) {
        write(GattUuids.mainService, characteristicUuid, value);
    }

    /** Writes bytes to a characteristic of any service in turn with the other GATT operations. */
    public void write(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        // Copied at call time so a caller that reuses its buffer cannot change bytes still waiting
        // in the queue.
        byte[] copy = Arrays.copyOf(value, value.length);
        enqueueOp(() -> {
            BluetoothGattCharacteristic ch = find(serviceUuid, characteristicUuid);
            if (ch == null) {
                Logger.warn(TAG, "no characteristic " + characteristicUuid + ", dropped write");
                opDone();
                return;
            }
            ch.setValue(copy);
            // The default write type asks for a response, so onCharacteristicWrite comes back and
            // releases the queue; a refused write is released here instead.
            ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            if (!gatt.writeCharacteristic(ch)) {
                Logger.warn(TAG, "write refused " + Logger.format(copy));
                opDone();
            }
        });
    }

    private BluetoothGattCharacteristic find(UUID serviceUuid, UUID characteristicUuid) {
        // Reads the volatile handle once so it cannot turn null between the check and the lookup.
        BluetoothGatt g = gatt;
        if (g == null) {
            return null;
        }
        BluetoothGattService service = g.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    private void enqueueOp(Runnable op) {
        // Added on the main looper so gattOps is only changed there; the step starts at once if
        // none is running.
        handler.post(() -> {
            gattOps.add(op);
            runNextOp();
        });
    }

    private void runNextOp() {
        // One step at a time: a started step must call opDone, directly or from its GATT callback,
        // before the next one runs.
        if (opRunning || gattOps.isEmpty()) {
            return;
        }
        opRunning = true;
        gattOps.poll().run();
    }

    private void opDone() {
        opRunning = false;
        // The next step is posted rather than run here, so it never starts inside a GATT callback
        // or inside the step that just ended.
        handler.post(this::runNextOp);
    }

    public void close() {
        BluetoothGatt g = gatt;
        // The handle is cleared before onLinkLost so that queued steps running afterwards find no
        // characteristic and end themselves.
        gatt = null;
        onLinkLost();
        Logger.debug(TAG, "close " + id + (g == null ? "" : " " + g.getDevice().getAddress()));
    }

    private void onLinkLost() {
        // On the main looper the step in flight is abandoned, its read caller gets onSkip, and the
        // queue restarts; with no handle left, each remaining step ends at once, so writes are
        // dropped and reads are skipped.
        handler.post(() -> {
            GattCallback read = pendingRead;
            opRunning = false;
            pendingRead = null;
            if (read != null) {
                read.onSkip();
            }
            runNextOp();
        });
        ActiveProtocol p = protocol;
        // Cleared before uninstall, so isReady is already false while the protocol tears down.
        protocol = null;
        if (p != null) {
            p.uninstall(this);
        }
        transactionRunner.close();
        transactionQueue.close();
    }

    private void installProtocol() {
        // WatchProtocol is tried first; the firmware protocol is tried only when it is not
        // supported, and if neither fits, the manager is told the install failed.
        WatchProtocol candidate = new WatchProtocol();
        if (!candidate.isSupported(this)) {
            if (installFirmwareProtocol()) {
                return;
            }
            Logger.warn(TAG, "no supported protocol on " + getDeviceAddress());
            managerCallback.onProtocolInstalled(id, false);
            return;
        }
        protocol = candidate;
        candidate.install(this);
    }

    /** A device that offers only the firmware (DFU) service gets ProtocolV0; false when it has none. */
    private boolean installFirmwareProtocol() {
        com.yf.lib.bluetooth.device.protocol.ProtocolV0 v0 = new com.yf.lib.bluetooth.device.protocol.ProtocolV0();
        if (!v0.isSupported(this)) {
            return false;
        }
        // Wrapped so that ProtocolV0 can sit in the ActiveProtocol field.
        protocol = new InstalledProtocol(v0);
        boolean ok = v0.install(this);
        // Reported only after the GATT steps that install queued, so notifications are set up
        // first; the isReady check makes a link dropped in the meantime count as a failure.
        afterPendingOps(() -> onProtocolInstalled(ok && isReady()));
        return true;
    }

    /** A Protocol as the one installed on this link. */
    private static final class InstalledProtocol implements ActiveProtocol {

        /**
         * The wrapped protocol, to which every method of this class forwards unchanged.
         */
        private final Protocol protocol;

        InstalledProtocol(Protocol protocol) {
            this.protocol = protocol;
        }

        @Override
        public boolean isSupported(Connection connection) {
            return protocol.isSupported(connection);
        }

        @Override
        public boolean install(Connection connection) {
            return protocol.install(connection);
        }

        @Override
        public boolean uninstall(Connection connection) {
            return protocol.uninstall(connection);
        }

        @Override
        public BluetoothGattCallback getGattCallback() {
            return protocol.getGattCallback();
        }

        @Override
        public int getVersion() {
            return protocol.getVersion();
        }

        @Override
        public void execute(com.yf.lib.bluetooth.task.ProgressListener listener) {
            protocol.execute(listener);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            Logger.debug(TAG, "state " + newState + " status " + status);
            // Any other status or state, including a connect that failed, counts as link loss.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                gatt = g;
                // getName can throw SecurityException without the Bluetooth connect permission,
                // and the name given at construction is then kept.
                try {
                    String deviceName = g.getDevice().getName();
                    if (deviceName != null) {
                        name = deviceName;
                    }
                } catch (SecurityException ignore) {
                }
                managerCallback.onDeviceChanged(id);
                if (!g.discoverServices()) {
                    Logger.warn(TAG, "discoverServices refused");
                }
            } else {
                gatt = null;
                onLinkLost();
                managerCallback.onDeviceChanged(id);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Callbacks from a handle that is no longer the current one are ignored.
            if (status == BluetoothGatt.GATT_SUCCESS && g == gatt) {
                installProtocol();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            GattCallback callback = pendingRead;
            pendingRead = null;
            // The queue is released before the caller runs, so a step the caller enqueues from
            // onRead is not held up.
            opDone();
            if (callback != null) {
                callback.onRead(g, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            opDone();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            opDone();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null) {
                return;
            }
            // Copied so that later notifications on the same characteristic object cannot change
            // the bytes handed on.
            value = Arrays.copyOf(value, value.length);
            ActiveProtocol installed = protocol;
            if (installed != null) {
                // The installed protocol sees every notification first, in addition to the routing
                // below.
                installed.getGattCallback().onCharacteristicChanged(g, characteristic);
            }
            UUID uuid = characteristic.getUuid();
            if (GattUuids.cmdCharacteristic.equals(uuid)) {
                // The TransactionQueue is offered a command packet while it is busy or when the
                // packet belongs to its family; anything it declines falls through to the
                // TransactionRunner.
                if ((transactionQueue.isBusy() || TransactionQueue.isFamilyPacket(value))
                        && transactionQueue.onPacket(value)) {
                    return;
                }
                if (transactionRunner.onPacket(value)) {
                    return;
                }
                // Unclaimed command packets are logged and still reach the DeviceListener below.
                Logger.debug(TAG, "unhandled " + Logger.format(value));
            } else if (GattUuids.dataCharacteristic.equals(uuid) && transactionRunner.onData(value)) {
                return;
            }
            // Reached by unclaimed command packets, data packets the runner declined, and
            // notifications from any other characteristic.
            deviceListener.onDataReceived(id, new DeviceData(uuid, value));
        }
    };
}
