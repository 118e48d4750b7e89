/*
 * Holds the bound watch's address, name and model, persisted in the AppCache preference store,
 * plus its link state, firmware details and upgrade flags in volatile fields. The connection layer
 * pushes state through setDeviceState() and details through setDeviceInfo(). Each real state
 * change is passed to the registered callbacks. Work for the watch goes through WatchLink.
 * Notifications and music info go as [cmd][n] transactions, and only once the protocol is
 * installed. GPS locations go as a queued raw command.
 */
package com.yf.smart.weloopx.core.model.device;

import android.text.TextUtils;

import com.yf.gattlib.core.AppCache;
import com.yf.gattlib.notification.NotifyMessage;
import com.yf.gattlib.storage.PreferenceStore;
import com.yf.lib.bluetooth.command.BleCallback;
import com.yf.lib.bluetooth.command.BtCommand;
import com.yf.lib.bluetooth.command.ResultCode;
import com.yf.lib.bluetooth.command.param.MusicInfoParam;
import com.yf.lib.bluetooth.device.callback.PostNotificationTransaction;
import com.yf.lib.bluetooth.model.data.NotificationMessage;
import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's view of the bound watch: its identity, link state, firmware info and upgrade flags.
 * The device layer feeds it; the screens and presenters read it.
 */
public class BleDeviceManager {

    private static final String TAG = "BleDeviceManager";
    private static final String KEY_MAC = "KEY_BOUND_DEVICE_MAC";
    private static final String KEY_NAME = "KEY_BOUND_DEVICE_NAME";
    private static final String KEY_MODEL = "KEY_BOUND_DEVICE_MODEL";
    private static final BleDeviceManager instance = new BleDeviceManager();
    /** Notification type of the music info sent to the watch. */
    public static final int TYPE_MUSIC_INFO = 6;

    /**
     * Copy-on-write, so a callback may register or unregister while setDeviceState() iterates.
     * Each pass sees the list as it was when the pass began.
     */
    private final List<BtConnectionCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile BtDeviceState state = BtDeviceState.disconnected;
    private volatile DeviceModel model = DeviceModel.NULL;
    /**
     * Empty means no watch is bound, and isBound() tests exactly this; bindDevice() stores "" for
     * a null address.
     */
    private volatile String mac = "";
    private volatile String name = "";
    private volatile String simpleInfo = "";
    private volatile String softVersion = "";
    private volatile String serialNumber = "";
    private volatile String modelNumber = "";
    private volatile String protocolVersion = "";
    /**
     * These three flags are set only by their setters and cleared by unbindDevice(); nothing here
     * derives them from the firmware info.
     */
    private volatile boolean canUpgradeFirmware;
    private volatile boolean hasNewFirmware;
    private volatile boolean upgrading;

    protected BleDeviceManager() {
    }

    public static BleDeviceManager getInstance() {
        return instance;
    }

    /** Reads the bound watch kept by {@link #bindDevice}; the link itself stays as it is. */
    public void restoreBoundDevice() {
        PreferenceStore prefs = AppCache.getInstance().getPreferences();
        mac = prefs.getString(KEY_MAC, "");
        name = prefs.getString(KEY_NAME, "");
        // The model comes from the stored model string, not from the name, so a renamed watch
        // keeps the model it was bound with.
        model = DeviceModel.fromModel(prefs.getString(KEY_MODEL, ""));
        Logger.debug(TAG, "restoreBoundDevice mac=" + mac + ", model=" + model);
    }

    public void bindDevice(String mac, String name) {
        this.mac = mac == null ? "" : mac;
        this.name = name == null ? "" : name;
        // The model is worked out here once from the name and stored as its model string, which
        // restoreBoundDevice() reads back.
        this.model = DeviceModel.fromDeviceName(this.name);
        PreferenceStore prefs = AppCache.getInstance().getPreferences();
        prefs.putString(KEY_MAC, this.mac);
        prefs.putString(KEY_NAME, this.name);
        prefs.putString(KEY_MODEL, this.model.getModel());
    }

    /** The watch took a new name; its model stays the one it was bound with. */
    public void rename(String name) {
        this.name = name;
        AppCache.getInstance().getPreferences().putString(KEY_NAME, name);
    }

    public void unbindDevice() {
        // The state goes to disconnected first, while mac still holds the old address, so
        // callbacks are told which watch went away. Then the empty binding is persisted and all
        // firmware details and flags are cleared.
        setDeviceState(BtDeviceState.disconnected);
        bindDevice("", "");
        setDeviceInfo("", "", "", "", "");
        canUpgradeFirmware = false;
        hasNewFirmware = false;
        upgrading = false;
    }

    public boolean isBound() {
        return !TextUtils.isEmpty(mac);
    }

    public void setDeviceState(BtDeviceState newState) {
        // Null and repeated states are dropped, so callbacks fire only on a real change: setting
        // connected twice notifies once.
        if (newState == null || newState == state) {
            return;
        }
        Logger.debug(TAG, "state " + state + " -> " + newState);
        state = newState;
        for (BtConnectionCallback callback : callbacks) {
            // Callbacks run on the thread that called setDeviceState().
            callback.onStateChanged(mac, newState);
        }
    }

    public void setDeviceInfo(String simpleInfo, String softVersion, String serialNumber,
                              String modelNumber, String protocolVersion) {
        this.simpleInfo = emptyIfNull(simpleInfo);
        this.softVersion = emptyIfNull(softVersion);
        this.serialNumber = emptyIfNull(serialNumber);
        this.modelNumber = emptyIfNull(modelNumber);
        this.protocolVersion = emptyIfNull(protocolVersion);
    }

    public void registerCallback(BtConnectionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(BtConnectionCallback callback) {
        callbacks.remove(callback);
    }

    public BtDeviceState getDeviceState() {
        return state;
    }

    public DeviceModel getDeviceModel() {
        // Never returns null, so callers always get a DeviceModel.
        return model == null ? DeviceModel.NULL : model;
    }

    public BtDevice getDevice() {
        // A fresh snapshot on each call; it does not follow later changes.
        return new BtDevice(mac, name, getDeviceModel(), state);
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceAddress() {
        return mac;
    }

    public String getCurrentDeviceAddress() {
        return mac;
    }

    public String getDeviceName() {
        return name;
    }

    public String getSimpleInfo() {
        return simpleInfo;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public boolean getCanUpgradeFirmware() {
        return canUpgradeFirmware;
    }

    public void setCanUpgradeFirmware(boolean canUpgradeFirmware) {
        this.canUpgradeFirmware = canUpgradeFirmware;
    }

    public boolean hasNewFirmware() {
        return hasNewFirmware;
    }

    public void setHasNewFirmware(boolean hasNewFirmware) {
        this.hasNewFirmware = hasNewFirmware;
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    public void setUpgrading(boolean upgrading) {
        this.upgrading = upgrading;
    }

    /** Hands a phone notification (app, SMS or call) to the watch; false when no watch takes it. */
    public boolean postNotification(NotifyMessage message) {
        // Only protocolInstalled counts here. A watch that is merely connected gets nothing, and
        // the method returns false.
        if (!state.isInstalled()) {
            Logger.debug(TAG, "no watch for notification " + message);
            return false;
        }
        return runTransaction(new PostNotificationTransaction(
                new NotificationMessage(message.type, message.title, message.message)));
    }

    /**
     * Hands a command with its parameter to the watch; the callback gets the outcome. The music
     * info goes as a notification of type {@link #TYPE_MUSIC_INFO}: title the track, content
     * "artist\nalbum\n1" (1 playing, 0 paused).
     */
    public void sendCommand(BtCommand command, Object param, BleCallback callback) {
        boolean sent = false;
        // Only sendMusicInfo with a MusicInfoParam, on a watch with the protocol installed, is
        // sent. Any other command or parameter reports errorNoDevice to the callback.
        if (command == BtCommand.sendMusicInfo && param instanceof MusicInfoParam && state.isInstalled()) {
            MusicInfoParam music = (MusicInfoParam) param;
            // Example: artist A, album B, paused gives "A\nB\n0".
            String content = music.getArtist() + "\n" + music.getAlbum() + "\n" + (music.isPlaying() ? 1 : 0);
            sent = runTransaction(new PostNotificationTransaction(
                    new NotificationMessage(TYPE_MUSIC_INFO, music.getTrack(), content)));
        }
        Logger.debug(TAG, "command " + command + " for the watch, sent " + sent);
        if (callback != null) {
            // The result says only whether the transaction was handed to WatchLink. A null
            // callback is allowed.
            callback.onResult(sent ? ResultCode.success : ResultCode.errorNoDevice, null);
        }
    }

    /** Binds the watch and opens its link (handshake and device info follow). */
    public void connect(String mac, String name) {
        WatchLink.getInstance().connect(mac, name);
    }

    public void disconnect() {
        WatchLink.getInstance().disconnect();
    }

    /** Runs a [cmd][n] transaction (e.g. PostNotificationTransaction) on the connected watch. */
    public boolean runTransaction(com.yf.lib.bluetooth.device.callback.Transaction transaction) {
        return WatchLink.getInstance().run(transaction);
    }

    /** Queues an H2DR/A5 transaction (settings, sync) on the connected watch. */
    public boolean enqueueTransaction(com.yf.lib.bluetooth.b.b.transaction.DeviceTransaction transaction) {
        return WatchLink.getInstance().enqueue(transaction);
    }

    /**
     * Hands a request to the watch; the callback gets its end. A GPS fix goes as the 14-byte
     * payload of a raw command (H2DR 0x9B) that the watch answers.
     */
    public void sendRequest(com.yf.lib.bluetooth.request.RequestType type, Object param,
                            com.yf.lib.bluetooth.request.RequestCallback callback) {
        // One result, carrying only the request type, serves both the failure path and the
        // transaction's end.
        com.yf.lib.bluetooth.request.RequestResult none = new com.yf.lib.bluetooth.request.RequestResult(type, null);
        if (type == com.yf.lib.bluetooth.request.RequestType.sendGpsLocation
                && param instanceof com.yf.lib.bluetooth.request.param.ParamGpsLocation) {
            com.yf.lib.bluetooth.b.b.transaction.RawCommandTransaction t = new com.yf.lib.bluetooth.b.b.transaction.RawCommandTransaction(
                    ((com.yf.lib.bluetooth.request.param.ParamGpsLocation) param).toBytes());
            // Event type 2 ends the request. Detail 0 maps to success, -2 to errorTimeout, 4 to
            // errorCanceled, and anything else to errorUnknown. Other event types are ignored.
            t.setEventListener((eventType, detail, extra, params) -> {
                if (eventType == 2 && callback != null) {
                    callback.onStop(detail == 0 ? com.yf.lib.bluetooth.request.ResultCode.success
                            : detail == -2 ? com.yf.lib.bluetooth.request.ResultCode.errorTimeout
                            : detail == 4 ? com.yf.lib.bluetooth.request.ResultCode.errorCanceled
                            : com.yf.lib.bluetooth.request.ResultCode.errorUnknown, none);
                }
            });
            if (callback != null) {
                // onStart comes before the enqueue. When the enqueue fails, the callback sees
                // onStart followed by onStop with errorNoDevice.
                callback.onStart();
            }
            if (enqueueTransaction(t)) {
                return;
            }
        }
        // Reached for any request that is not a GPS location with its parameter, and when the
        // enqueue fails.
        Logger.debug(TAG, "request " + type + " not sent");
        if (callback != null) {
            callback.onStop(com.yf.lib.bluetooth.request.ResultCode.errorNoDevice, none);
        }
    }

    /** The watch's battery in percent, -1 before it was read. */
    public int getBattery() {
        return WatchLink.getInstance().getBattery();
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
