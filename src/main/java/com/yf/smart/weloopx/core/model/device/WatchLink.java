/*
 * Keeps one bound watch linked and its data flowing into the app: it opens the link through
 * ConnectManager and mirrors each connection state into BleDeviceManager. Once BluetoothManager
 * reports the protocol installed, onInstalled registers the watch's passive handlers, runs the
 * handshake and then the font check, device-info read and battery read in that order. A sync
 * chains exercise-block reads, then a totals read, through the syncing and syncTransaction fields
 * and hands each result to the registered SyncListeners. Weather is fetched over HTTP and sent as
 * a file whenever DeviceManager posts a refresh event. init must run first, because it installs
 * every listener the rest depends on.
 */
package com.yf.smart.weloopx.core.model.device;

import android.content.Context;

import com.yf.gattlib.core.BroadcastManager;
import com.yf.gattlib.core.EventListener;
import com.yf.lib.bluetooth.b.b.transaction.DeviceTransaction;
import com.yf.lib.bluetooth.b.b.transaction.GetExerciseDataTransaction;
import com.yf.lib.bluetooth.b.b.transaction.GetTotalExerciseDataTransaction;
import com.yf.lib.bluetooth.connect.ConnectListener;
import com.yf.lib.bluetooth.connect.ConnectManager;
import com.yf.lib.bluetooth.connect.ConnectionState;
import com.yf.lib.bluetooth.connect.DisconnectReason;
import com.yf.lib.bluetooth.device.BluetoothManager;
import com.yf.lib.bluetooth.device.Connection;
import com.yf.lib.bluetooth.device.ManagerCallback;
import com.yf.lib.bluetooth.device.callback.InitSystemTransaction;
import com.yf.lib.bluetooth.device.callback.PassiveTransaction;
import com.yf.lib.bluetooth.device.callback.SendFileTransaction;
import com.yf.lib.bluetooth.device.callback.TaskResult;
import com.yf.lib.bluetooth.device.callback.Transaction;
import com.yf.lib.bluetooth.device.protocol.listener.TotalExerciseDataListener;
import com.yf.lib.bluetooth.device.protocol.model.TotalExerciseData;
import com.yf.lib.bluetooth.model.DeviceEvent;
import com.yf.lib.bluetooth.model.data.SystemConfig;
import com.yf.lib.bluetooth.model.result.SystemInfo;
import com.yf.lib.bluetooth.model.value.MusicAction;
import com.yf.lib.bluetooth.model.value.PhoneAction;
import com.yf.lib.bluetooth.result.ResultCode;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.app.broadcast.AppBroadcastReceiver;
import com.yf.smart.weloopx.core.model.AppSettingsModel;
import com.yf.smart.weloopx.core.model.CityManager;
import com.yf.smart.weloopx.core.model.DataSyncManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.net.HttpRequest;
import com.yf.smart.weloopx.core.model.net.http.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.http.ResponseCallback;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.ForecastWeatherResult;
import com.yf.smart.weloopx.device.setting.core.SettingItem;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingItem;
import com.yf.smart.weloopx.device.setting.feature.DeviceSettingManager;
import com.yf.smart.weloopx.module.base.service.music.MusicControl;
import com.yf.smart.weloopx.module.device.manager.DeviceManager;

import org.xutils.x;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The link to the bound watch: connects it through ConnectManager, runs the handshake, the font
 * check and the device-info reads once the protocol is installed, keeps BleDeviceManager's state
 * and the watch's features in step, runs the data sync when DataSyncManager asks for one and
 * sends the weather on a device refresh.
 */
public class WatchLink {

    /** The id the bound watch has in ConnectManager and BluetoothManager. */
    public static final String DEVICE_ID = "bound_watch";
    private static final String TAG = "WatchLink";
    /**
     * Passed as the attempt count to every ConnectManager.connect call in this class.
     */
    private static final int RETRY_COUNT = 3;
    private static final WatchLink instance = new WatchLink();

    /** Told what a sync brings in: each block of activity data, then the day's totals. */
    public interface SyncListener {
        void onActivityData(Calendar start, byte[] data);

        void onTotals(TotalExerciseData totals);

        void onSyncFinished(boolean success);
    }

    /**
     * Copy-on-write, so a listener can be added while a sync callback is iterating the list
     * without disturbing that iteration.
     */
    private final List<SyncListener> syncListeners = new CopyOnWriteArrayList<>();
    /**
     * Held in fields so the same EventListener instances stay registered with BroadcastManager for
     * the app's lifetime; the event parameters are ignored.
     */
    private final EventListener syncRequest = (event, param) -> sync();
    private final EventListener weatherRequest = (event, param) -> sendWeather();
    /**
     * True from sync() until endSync; it makes a second sync() a no-op and makes endSync report at
     * most once per sync.
     */
    private volatile boolean syncing;
    private volatile SystemInfo systemInfo;
    /**
     * Stays -1 until the handshake or a battery read sets it; it is later refreshed on
     * charging-state events.
     */
    private volatile int battery = -1;
    /**
     * Weakly keyed set, so a Connection that is no longer referenced elsewhere can be collected
     * and does not keep its entry here.
     */
    private final java.util.Set<Connection> eventLinks =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<Connection, Boolean>());

    public static WatchLink getInstance() {
        return instance;
    }

    /**
     * Must run before connect or reconnect; without it, state changes, protocol installs, sync
     * requests and refresh events reach nothing in this class.
     */
    public void init(Context context) {
        ConnectManager.getInstance().init(context);
        ConnectManager.getInstance().addListener(connectListener);
        BluetoothManager.getInstance().addCallback(managerCallback);
        BroadcastManager.getInstance().register(DataSyncManager.EVENT_SYNC, syncRequest);
        BroadcastManager.getInstance().register(DeviceManager.EVENT_REFRESH, weatherRequest);
        // addSyncListener ignores duplicates, so the store is registered at most once even if init
        // runs again.
        addSyncListener(WatchSyncStore.getInstance());
    }

    /** Binds the watch and opens the link; it is retried and reopened after drops. */
    public void connect(String mac, String name) {
        BleDeviceManager.getInstance().bindDevice(mac, name);
        ConnectManager.getInstance().connect(DEVICE_ID, mac, RETRY_COUNT, true);
    }

    /** Reopens the link to the bound watch, if any (the app's start). */
    public void reconnect() {
        String mac = BleDeviceManager.getInstance().getDeviceAddress();
        // An empty stored address skips the connect, so nothing is attempted when no watch is
        // bound.
        if (!mac.isEmpty()) {
            ConnectManager.getInstance().connect(DEVICE_ID, mac, RETRY_COUNT, true);
        }
    }

    public void disconnect() {
        // The state and feature reset below happen here directly rather than waiting for a
        // connectListener callback.
        ConnectManager.getInstance().disconnect(DEVICE_ID);
        ConnectManager.getInstance().close(DEVICE_ID);
        BleDeviceManager.getInstance().setDeviceState(BtDeviceState.disconnected);
        DeviceSettingManager.getInstance().reset();
    }

    /** The link with the protocol installed, or null. */
    public Connection getReadyConnection() {
        Connection c = BluetoothManager.getInstance().getContext(DEVICE_ID);
        return c != null && c.isReady() ? c : null;
    }

    /** Runs a [cmd][n] transaction on the watch; false (and nothing sent) without a ready watch. */
    public boolean run(Transaction transaction) {
        Connection c = getReadyConnection();
        if (c == null) {
            // Nothing is queued for later, so the caller must retry once the watch is ready.
            Logger.info(TAG, "no ready watch for " + transaction.getTag());
            return false;
        }
        c.run(transaction);
        return true;
    }

    /** Queues an H2DR/A5 transaction on the watch; false without a ready watch. */
    public boolean enqueue(DeviceTransaction transaction) {
        Connection c = getReadyConnection();
        if (c == null) {
            Logger.info(TAG, "no ready watch for " + transaction.getName());
            return false;
        }
        c.enqueue(transaction);
        return true;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    public int getBattery() {
        return battery;
    }

    /**
     * The transaction currently in flight for a sync, either a block read or the totals read;
     * stopSync cancels through it.
     */
    private DeviceTransaction syncTransaction;

    public boolean isSyncing() {
        return syncing;
    }

    public void addSyncListener(SyncListener listener) {
        if (!syncListeners.contains(listener)) {
            syncListeners.add(listener);
        }
    }

    /** Reads every activity block the watch holds, then today's totals. */
    public void sync() {
        Connection c = getReadyConnection();
        // Checks for a ready link first, so a sync requested while disconnected leaves syncing
        // false and notifies no listener.
        if (c == null || syncing) {
            Logger.info(TAG, "sync skipped: " + (c == null ? "no ready watch" : "already syncing"));
            return;
        }
        syncing = true;
        readNextBlock(c);
    }

    /** Ends a running sync; what arrived so far stays stored. */
    public void stopSync() {
        // Read into a local once, because the callbacks reassign the field when they chain the
        // next read.
        DeviceTransaction transaction = syncTransaction;
        if (syncing && transaction != null) {
            transaction.cancel();
        }
        // Runs even when nothing was cancelled; endSync returns early if no sync is running, so
        // listeners see at most one failure.
        endSync(false);
    }

    private void readNextBlock(Connection c) {
        // Each block read is a fresh transaction, and the field is replaced so stopSync always
        // reaches the newest one.
        c.enqueue(syncTransaction = new GetExerciseDataTransaction(new GetExerciseDataTransaction.ExerciseDataCallback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(long count, long prePosition) {
            }

            @Override
            public void onError(ResultCode code) {
                Logger.warn(TAG, "activity sync failed: " + code);
                endSync(false);
            }

            @Override
            public void onExerciseData(byte[] data, long length, Calendar time, String memberId) {
                Logger.info(TAG, "activity block of " + length + " bytes from " + time.getTime());
                // Listeners get the block before the next read is queued, so WatchSyncStore stores
                // blocks in the order the watch sends them.
                for (SyncListener l : syncListeners) {
                    l.onActivityData(time, data);
                }
                // The chain goes on block by block. With two blocks held, the callbacks run: data,
                // read, data, read, then success, which starts the totals read.
                readNextBlock(c);
            }

            @Override
            public void onTimeoutEvent() {
                Logger.warn(TAG, "activity sync timed out");
                endSync(false);
            }

            @Override
            public void onSuccess() {
                // A success without data ends the block chain and starts the totals phase; only
                // that phase can end the sync as successful.
                readTotals(c);
            }

            @Override
            public void onCancelled() {
                // Fires after stopSync cancels a read; endSync was already called there, so this
                // second call returns early.
                endSync(false);
            }
        }));
    }

    private void readTotals(Connection c) {
        // Asks only for day index 0, and WatchSyncStore also drops any totals whose dayIndex is
        // not 0.
        c.enqueue(syncTransaction = new GetTotalExerciseDataTransaction(Collections.singletonList(0), new TotalExerciseDataListener() {
            @Override
            public void onTotalData(TotalExerciseData data) {
                for (SyncListener l : syncListeners) {
                    l.onTotals(data);
                }
            }

            @Override
            public void onTimeout() {
                endSync(false);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // The only path that records a successful sync; a timeout or error in the totals
                // read ends it as failed.
                endSync(true);
            }

            @Override
            public void onError() {
                endSync(false);
            }

            @Override
            public void onRunningTraining() {
            }

            @Override
            public void onRidingMode() {
            }
        }));
    }

    private void endSync(boolean success) {
        // Keeps the function idempotent, so late callbacks after stopSync or an earlier failure
        // notify the listeners only once.
        if (!syncing) {
            return;
        }
        syncing = false;
        Logger.info(TAG, "sync finished, success=" + success);
        if (success) {
            // Stored in whole seconds since the epoch, and only when the totals read finished.
            UserManager.getInstance().setLastSyncTime(System.currentTimeMillis() / 1000L);
        }
        for (SyncListener l : syncListeners) {
            l.onSyncFinished(success);
        }
    }

    /** Sends the current city's 24-hour forecast to the watch as its weather file (a device refresh). */
    private void sendWeather() {
        HttpRequest request = HttpRequest.create(ServerUrls.getWeather24Url());
        // The city is the one CityManager holds when the refresh event arrives.
        request.addBodyParameter("city", CityManager.getInstance().getCurrentCity());
        x.http().post(request, new JsonRequestCallback<>(ForecastWeatherResult.class, new ResponseCallback<ForecastWeatherResult>() {
            @Override
            public void onSuccess(ForecastWeatherResult result) {
                // run returns false and only logs when the watch is not ready by the time the
                // forecast arrives; the forecast is then dropped.
                run(SendFileTransaction.createWeather(result.toYfBtParamWeatherFor24H().getData(), 0));
            }

            @Override
            public void onFailure(int code, String message) {
                Logger.warn(TAG, "no weather for the watch: " + code + " " + message);
            }
        }));
    }

    /** The handshake's profile, from the signed-in account where it has one. */
    static SystemConfig buildConfig() {
        SystemConfig config = new SystemConfig();
        UserReaderEntity user = UserManager.getInstance().getUser();
        UserAccountEntity account = user == null ? null : user.getUserEntity();
        // Without a signed-in account the handshake is sent with SystemConfig's own defaults; with
        // one, gender is always copied, while age, height and weight are copied only when
        // positive.
        if (account != null) {
            config.setGender(account.getSex());
            if (user.getAgeInYear() > 0) {
                config.setAge(user.getAgeInYear());
            }
            if (account.getStature() > 0) {
                config.setHeight(account.getStature());
            }
            if (account.getWeight() > 0) {
                config.setWeight(account.getWeight());
            }
        }
        return config;
    }

    private void onInstalled(Connection c) {
        // The member id is set before anything is queued, so every transaction this method starts
        // runs under the current user.
        c.getTransactionQueue().setMemberId(UserManager.getInstance().getUserId());
        Context app = WeLoopApplication.getAppContext();
        c.addPassive(PassiveTransaction.newMusicControl((t, action) -> MusicControl.onMusicAction(app, (MusicAction) action)));
        c.addPassive(PassiveTransaction.newPhoneControl((t, action) -> AppBroadcastReceiver.onPhoneAction(app, (PhoneAction) action)));
        // Events are registered before the handshake, so watch events that arrive during the
        // handshake are already handled.
        addWatchEvents(c);
        c.run(new InitSystemTransaction(buildConfig()).setCallback((t, result) -> {
            // After a failed handshake, systemInfo and battery keep their old values and the state
            // is never raised to protocolInstalled.
            if (result != TaskResult.success) {
                Logger.warn(TAG, "handshake failed: " + result);
                return;
            }
            SystemInfo info = (SystemInfo) t.getResult();
            // Published before the follow-up reads so WatchSyncStore.setGoal can use the
            // handshake's goal while those reads run.
            systemInfo = info;
            battery = info.getBatteryPercent();
            // Queued before the device-info read; its result only sets AppSettingsModel's
            // resource-update flag.
            c.enqueue(new FontCheck());
            // Device info is loaded first and the battery read after it, so the model, firmware,
            // serial and hardware values are available when onBatteryRead copies them.
            c.loadDeviceInfo(() -> c.readBattery(new com.yf.lib.bluetooth.device.callback.BatteryCallback() {
                @Override
                public void onBatteryRead(int level) {
                    battery = level;
                    BleDeviceManager.getInstance().setDeviceInfo(c.getModelName(), c.getFirmwareVersion(),
                            c.getSerialNumber(), c.getHardwareVersion(), info.getFirmwareName() + " " + info.getFirmwareVersion());
                    // Raised only after the battery read completes, so protocolInstalled means
                    // handshake, device info and battery level have all been read.
                    BleDeviceManager.getInstance().setDeviceState(BtDeviceState.protocolInstalled);
                    // A watch that answers the handshake takes the music controls the link listens for.
                    DeviceSettingManager.getInstance().setFeatures(Collections.singletonList(new DeviceSettingItem(SettingItem.music.name(), "1")));
                }
            }));
        }));
    }

    /** The watch's own events: run state and controls, tail light, charging and the bare ones; once per link. */
    private void addWatchEvents(Connection c) {
        // Set.add returns false for a Connection already seen, so a second install on the same
        // object does not stack duplicate handlers.
        if (!eventLinks.add(c)) {
            return;
        }
        c.addPassive(PassiveTransaction.newRunningState((t, event) -> {
            // Any event other than onEndRunning marks the watch as working (1); only onEndRunning
            // sets 0.
            com.yf.smart.weloopx.module.device.manager.DeviceManager.workState = event == DeviceEvent.onEndRunning ? 0 : 1;
            Logger.info(TAG, "watch run state " + event);
            WatchCommands.getInstance().onRunningState((DeviceEvent) event);
        }));
        c.addPassive(PassiveTransaction.newRideData((t, status) -> WatchCommands.getInstance().fillRideData(
                (com.yf.lib.bluetooth.model.result.SportSummary) t.getAttachment(), (com.yf.lib.bluetooth.model.data.SportStatus) status)));
        c.addPassive(PassiveTransaction.newRunControl((t, event) -> Logger.info(TAG, "watch run control " + event)));
        c.addPassive(PassiveTransaction.newTaillightState((t, state) -> Logger.info(TAG, "watch tail light " + state)));
        // A charging change triggers a fresh battery read, which updates only the battery field,
        // not BleDeviceManager.
        c.addPassive(PassiveTransaction.newChargingState((t, state) -> {
            Logger.info(TAG, "watch charging state " + state);
            c.readBattery(new com.yf.lib.bluetooth.device.callback.BatteryCallback() {
                @Override
                public void onBatteryRead(int level) {
                    battery = level;
                }
            });
        }));
        // These five events are only logged.
        c.addPassive(PassiveTransaction.newCmd3((t, r) -> Logger.info(TAG, "watch event 0x03")));
        c.addPassive(PassiveTransaction.newCmd4((t, r) -> Logger.info(TAG, "watch event 0x04")));
        c.addPassive(PassiveTransaction.newCmd9((t, r) -> Logger.info(TAG, "watch event 0x09")));
        c.addPassive(PassiveTransaction.newCmd10((t, r) -> Logger.info(TAG, "watch event 0x0A")));
        c.addPassive(PassiveTransaction.newCmd11((t, r) -> Logger.info(TAG, "watch event 0x0B")));
    }

    /** Reads the font areas' signatures ([A5,41]); one that is not the expected 10608/28716/13299 asks for a font restore. */
    private static class FontCheck extends DeviceTransaction {
        @Override
        public int[] getCommandIds() {
            // The reply id this transaction waits for.
            return new int[]{0x41};
        }

        @Override
        public void start() {
            // The request is the two bytes A5 41, sent with a short timer that onTimeout handles.
            sendPacketDefault(new byte[]{(byte) 0xa5, 0x41});
            startShortTimer();
        }

        @Override
        public void onValueReceived(byte[] value, Object... params) {
            // The signatures are little-endian shorts at byte offsets 2, 4 and 6.
            ByteBuffer in = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
            // Because && binds tighter than ||, the third signature counts only when the reply is
            // longer than six bytes. A six-byte reply whose first two signatures match therefore
            // clears the update flag.
            AppSettingsModel.getInstance().setResourceUpdateNeeded(in.getShort(2) != 10608 || in.getShort(4) != 28716
                    || value.length > 6 && in.getShort(6) != 13299);
            complete();
        }

        @Override
        protected void onTimeout(String from, long seconds) {
            // On timeout the transaction exits and the resource-update flag keeps its previous
            // value.
            exit(-2);
        }
    }

    private final ConnectListener connectListener = new ConnectListener() {
        @Override
        public void onConnectionStateChanged(Object deviceId, String deviceAddress, ConnectionState oldState,
                                             ConnectionState newState, DisconnectReason reason) {
            // Other devices that ConnectManager handles are ignored.
            if (!DEVICE_ID.equals(deviceId)) {
                return;
            }
            switch (newState) {
                case connecting:
                    BleDeviceManager.getInstance().setDeviceState(BtDeviceState.connecting);
                    break;
                case connected:
                    BleDeviceManager.getInstance().setDeviceState(BtDeviceState.connected);
                    break;
                // Every state other than connecting and connected, including disconnecting, maps
                // to disconnected.
                default:
                    BleDeviceManager.getInstance().setDeviceState(BtDeviceState.disconnected);
                    break;
            }
        }
    };

    private final ManagerCallback managerCallback = new ManagerCallback() {
        @Override
        public void onProtocolInstalled(Object device, boolean status) {
            Connection c = BluetoothManager.getInstance().getContext(device);
            // Protocol version 0 is checked before the device id, so any device in that mode skips
            // the handshake.
            if (c != null && c.getProtocol() != null && c.getProtocol().getVersion() == 0) {
                Logger.info(TAG, "watch in firmware-upgrade mode: no handshake");
                return;
            }
            // A failed install (status false) leaves the state where connectListener put it, which
            // is connected.
            if (DEVICE_ID.equals(device) && status && c != null) {
                onInstalled(c);
            }
        }

        @Override
        public void onDeviceChanged(Object device) {
        }
    };
}
