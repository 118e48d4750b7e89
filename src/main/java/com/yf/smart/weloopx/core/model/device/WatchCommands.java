/*
 * Registers handlers for commands the watch sends, on the watch's transaction queue and connection
 * once its protocol is installed, and answers them from phone-side state. Renames and forget
 * requests update the binding through BleDeviceManager and WatchLink, and camera commands drive
 * RemoteCamera. A ride begins and ends with the watch's running events and collects locations from
 * the GPS tracker; sport status requests are answered from that ride. init() must run first,
 * because it creates the tracker and installs the listener that starts registration.
 */
package com.yf.smart.weloopx.core.model.device;

import android.app.Application;
import android.location.Location;

import com.yf.lib.bluetooth.b.b.transaction.CameraControlTransaction;
import com.yf.lib.bluetooth.b.b.transaction.DeviceNameTransaction;
import com.yf.lib.bluetooth.b.b.transaction.ForgetPhoneTransaction;
import com.yf.lib.bluetooth.b.b.transaction.SportStatusTransaction;
import com.yf.lib.bluetooth.b.b.transaction.SwitchCameraRecordScreenTransaction;
import com.yf.lib.bluetooth.b.b.transaction.TransactionQueue;
import com.yf.lib.bluetooth.core.protocol.CommandBuilder;
import com.yf.lib.bluetooth.device.BluetoothManager;
import com.yf.lib.bluetooth.device.Connection;
import com.yf.lib.bluetooth.device.ManagerCallback;
import com.yf.lib.bluetooth.device.callback.PassiveTransaction;
import com.yf.lib.bluetooth.model.data.CameraEvent;
import com.yf.lib.bluetooth.model.value.FlashState;
import com.yf.lib.bluetooth.model.device.SportStatus;
import com.yf.lib.bluetooth.model.sport.SportSummary;
import com.yf.lib.bluetooth.model.DeviceEvent;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.tasks.gps.GpsLocationTracker;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.module.base.sportsupport.LocationItem;
import com.yf.smart.weloopx.module.base.sportsupport.RidingContext;

import pl.peldavio.dgcam.RemoteCamera;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app's answers to the H2DR/A5 commands the watch starts: its new name, "forget this phone"
 * its sport status and ride data (answered from the ride its run starts, tracked by the phone's GPS)
 * and its remote shutter (the phone's camera).
 */
public class WatchCommands {

    private static final String TAG = "WatchCommands";
    private static final WatchCommands instance = new WatchCommands();

    /**
     * Weakly keyed set of queues that already have handlers. A queue seen again after a reinstall
     * is not registered twice, and a dropped queue can be collected.
     */
    private final Set<TransactionQueue> registered = Collections.newSetFromMap(new WeakHashMap<>());
    private volatile RidingContext ridingContext;
    private GpsLocationTracker tracker;
    /**
     * The last location already added to the ride, compared by reference so each Location object
     * is added once.
     */
    private Location lastFix;

    public static WatchCommands getInstance() {
        return instance;
    }

    public void init() {
        RemoteCamera.getInstance().init((Application) WeLoopApplication.getAppContext().getApplicationContext());
        tracker = GpsLocationTracker.create(WeLoopApplication.getAppContext());
        BluetoothManager.getInstance().addCallback(new ManagerCallback() {
            @Override
            public void onProtocolInstalled(Object device, boolean status) {
                Connection c = BluetoothManager.getInstance().getContext(device);
                // Only the link WatchLink owns, and only on a successful install, gets handlers;
                // other devices and failed installs are ignored.
                if (WatchLink.DEVICE_ID.equals(device) && status && c != null) {
                    register(c.getTransactionQueue());
                    registerCamera(c);
                }
            }

            @Override
            public void onDeviceChanged(Object device) {
            }
        });
    }

    /** The watch's run: begin tracks the phone's GPS into a new ride that takes only fixes from then on, running moves it on, end stops the tracking and the ride. */
    void onRunningState(DeviceEvent event) {
        if (event == DeviceEvent.onBeginRunning) {
            ridingContext = new RidingContext();
            // Treating the current last location as already seen keeps a location from before the
            // run out of the new ride.
            lastFix = tracker.getLastLocation();
            tracker.startTracking();
        } else if (event == DeviceEvent.onRunning && ridingContext != null) {
            ridingContext.setStatus(RidingContext.RIDING_ON);
        } else if (event == DeviceEvent.onEndRunning) {
            // End drops the ride even if no begin was seen, and onRunning without a ride is
            // ignored.
            tracker.stopTracking();
            ridingContext = null;
        }
    }

    /** The ride in progress with the phone's newest fix added, or null when the watch runs none. */
    private RidingContext ride() {
        // Reads the volatile field once, so an end event in between cannot turn the ride null
        // after the check.
        RidingContext context = ridingContext;
        Location fix = tracker.getLastLocation();
        if (context != null && fix != null && fix != lastFix) {
            lastFix = fix;
            context.addNewLocation(fix);
        }
        return context;
    }

    synchronized void register(TransactionQueue queue) {
        // Set.add returns false for a queue already seen, so each queue gets exactly one of each
        // handler.
        if (!registered.add(queue)) {
            return;
        }
        queue.register(new NameHandler());
        queue.register(new ForgetHandler());
        queue.register(new SportStatusHandler());
        queue.register(new CameraHandler());
        queue.register(new RecordScreenHandler());
    }

    private final Set<Connection> cameraLinks = Collections.newSetFromMap(new WeakHashMap<>());

    /** The [cmd][n] family's camera event (0x01): mode, record, shutter and flash. */
    synchronized void registerCamera(Connection c) {
        // Each connection gets one camera listener, however often the protocol is installed on it.
        if (cameraLinks.add(c)) {
            c.addPassive(PassiveTransaction.newCameraControl((t, event) -> onCameraEvent((CameraEvent) event)));
        }
    }

    static void onCameraEvent(CameraEvent event) {
        Logger.info(TAG, "watch camera " + event.getAction() + ", flash " + event.getFlashState());
        RemoteCamera camera = RemoteCamera.getInstance();
        // Any action not listed leaves the camera as it is.
        switch (event.getAction()) {
            case toVideoMode:
                camera.setVideoMode(true);
                break;
            case toPictureMode:
                camera.setVideoMode(false);
                break;
            case startRecord:
                camera.startRecording();
                break;
            case stopRecord:
                camera.stopRecording();
                break;
            case takePicture:
                camera.takePicture();
                break;
            case switchFlash:
                camera.setFlash(event.getFlashState() == FlashState.on);
                break;
        }
    }

    /** The watch's name travels after the command and length bytes: [D2HP][45][n][name][sum]. */
    static String nameOf(byte[] packet) {
        // The length is the packet's stated data length, capped at packet.length - 7 so the read
        // from offset 6 stops before the last byte. A 20-byte packet stating 16 gives 13 bytes,
        // index 6 to 18. max(0, ...) keeps the length from going negative on a packet shorter than
        // 7 bytes.
        int len = Math.min(CommandBuilder.getDataLength(packet), Math.max(0, packet.length - 7));
        // trim() drops padding spaces and control bytes around the name.
        return new String(packet, 6, len, StandardCharsets.UTF_8).trim();
    }

    void fillSummary(SportSummary summary) {
        RidingContext context = ride();
        // With no ride, the ended state is reported with zero speed and distance.
        if (context == null) {
            summary.setState(RidingContext.RIDING_END);
            summary.setSpeed(0f);
            summary.setDistance(0);
            return;
        }
        LocationItem location = context.getLocationItem();
        summary.setState(context.getStatus());
        summary.setSpeed(location == null ? 0f : location.getSpeedInMeterPerSecond());
        // Distance in whole meters, rounded: 1234.5 m gives 1235.
        summary.setDistance((int) Math.round(context.getDistanceInMeter()));
    }

    /** The watch's ride data ([cmd][n] 0x06): the ride's average speed and distance, in the watch's sport mode. */
    void fillRideData(com.yf.lib.bluetooth.model.result.SportSummary summary, com.yf.lib.bluetooth.model.data.SportStatus status) {
        RidingContext context = ride();
        LocationItem location = context == null ? null : context.getLocationItem();
        // The mode is copied from the watch's own status; speed and distance come from the phone's
        // ride and are zero when there is none.
        summary.setMode(status.getMode());
        summary.setSpeed(location == null ? 0f : location.getSpeedInMeterPerSecond());
        summary.setDistance(context == null ? 0 : (int) Math.round(context.getDistanceInMeter()));
    }

    private static class NameHandler extends DeviceNameTransaction {
        @Override
        public void handleResponse(byte[] responseData, Object... extraData) {
            // Replaces the extra data with the name parsed by nameOf() before the base class
            // handles the response.
            super.handleResponse(responseData, nameOf(responseData));
        }

        @Override
        protected void onNameReceived(String name) {
            Logger.info(TAG, "watch renamed to " + name);
            BleDeviceManager.getInstance().rename(name);
        }
    }

    private static class ForgetHandler extends ForgetPhoneTransaction {
        @Override
        protected void onForgetPhone() {
            Logger.info(TAG, "the watch forgot this phone");
            // Closes the link before clearing the binding. unbindDevice() then sets the state to
            // disconnected and wipes the stored address.
            WatchLink.getInstance().disconnect();
            BleDeviceManager.getInstance().unbindDevice();
        }
    }

    /** Command 89: 1001 switch camera, 1002 open the camera, 1003 photo, 1004 stop and 1005 start a recording. */
    private static class CameraHandler extends CameraControlTransaction {
        @Override
        protected void applyCameraMode(int channel, int photoMode) {
            Logger.info(TAG, "watch camera mode " + photoMode + " (channel " + channel + ")");
            RemoteCamera camera = RemoteCamera.getInstance();
            // Codes outside 1001 to 1005 are ignored.
            switch (photoMode) {
                case 1001:
                    camera.switchCamera();
                    break;
                case 1002:
                    camera.open();
                    break;
                case 1003:
                    camera.takePicture();
                    break;
                case 1004:
                    camera.stopRecording();
                    break;
                case 1005:
                    camera.startRecording();
                    break;
                default:
                    break;
            }
        }
    }

    /** Command 92: the watch shows its video (nonzero) or photo screen. */
    private static class RecordScreenHandler extends SwitchCameraRecordScreenTransaction {
        @Override
        protected void setRecordScreen(byte data) {
            RemoteCamera.getInstance().setVideoMode(data != 0);
        }
    }

    private static class SportStatusHandler extends SportStatusTransaction {
        @Override
        public void onSportStatus(SportStatus status, SportSummary sportSummary) {
            Logger.debug(TAG, "sport status " + status.getSportMode() + " " + status.getRidingState()
                    + ", " + status.getDistance() + " m");
            // The watch's own readings are only logged. The reply is filled from the phone's ride
            // by fillSummary().
            getInstance().fillSummary(sportSummary);
        }
    }
}
