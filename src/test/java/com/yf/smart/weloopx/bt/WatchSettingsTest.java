package com.yf.smart.weloopx.bt;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.yf.lib.bluetooth.b.b.transaction.DeviceTransaction;
import com.yf.lib.bluetooth.b.b.transaction.RawCommandTransaction;
import com.yf.lib.bluetooth.b.b.transaction.SetDisplayHighLightTransaction;
import com.yf.lib.bluetooth.b.b.transaction.SetHeartRateTransaction;
import com.yf.lib.bluetooth.b.b.transaction.SetSittingRemindTransaction;
import com.yf.lib.bluetooth.b.b.transaction.SetWearPositionTransaction;
import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.bluetooth.model.device.SittingRemindSettings;
import com.yf.lib.bluetooth.model.value.DisplaySettings;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.BtDeviceState;
import com.yf.smart.weloopx.module.base.sportsupport.RidingContext;
import com.yf.standin.watch.ShadowWatchGatt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class WatchSettingsTest {

    @Rule
    public final AppHost.WatchRig rig = new AppHost.WatchRig();
    /**
     * Copy-on-write, so the test can read the list while callbacks are appending to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final SetHeartRateTransaction.HeartRateListener heartRateListener = new SetHeartRateTransaction.HeartRateListener() {
        @Override
        public void onSent() {
            events.add("sent");
        }

        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onError() {
            events.add("error");
        }

        @Override
        public void onTimeout() {
            events.add("timeout");
        }
    };


    /**
     * Returns whether detail 0 arrives within 3 seconds; the enqueue itself must be accepted.
     */
    private boolean run(DeviceTransaction t) throws InterruptedException {
        // The code starts at 1 so waitFor cannot pass until the listener reports 0. Each later
        // event overwrites it, so the latest detail wins.
        int[] code = {1};
        t.setEventListener((type, detail, extra, params) -> code[0] = detail);
        assertTrue(BleDeviceManager.getInstance().enqueueTransaction(t));
        return waitFor(() -> code[0] == 0, 3000);
    }

    @Test
    public void heartRateMonitoringIsSwitchedOnOrRefused() throws Exception {
        assertTrue(run(new SetHeartRateTransaction(true, heartRateListener)));
        assertEquals("[sent, success]", events.toString());
        // The stored setting for command 0x62 is eight bytes: 0xA5, then the command byte, then 1
        // for on, then zeros.
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x62, 1, 0, 0, 0, 0, 0}, rig.watch.getSetting(0x62));

        events.clear();
        // Once the watch refuses, the listener gets sent and then error, never success, and run
        // returns false on its timeout.
        rig.watch.setRefuseSettings(true);
        assertFalse(run(new SetHeartRateTransaction(false, heartRateListener)));
        assertEquals("sent", events.get(0));
        assertEquals("error", events.get(1));
        assertFalse(events.contains("success"));
    }

    @Test
    public void aRefusedSettingWithoutListenerEndsAtOnce() throws Exception {
        rig.watch.setRefuseSettings(true);
        // Three setting types with no listener; each one, when refused, must end with detail code
        // 4, which the assertion message calls cancelled.
        for (DeviceTransaction t : new DeviceTransaction[]{new SetHeartRateTransaction(true, null),
                new SetSittingRemindTransaction(new SittingRemindSettings(), null), new SetDisplayHighLightTransaction(true, null, null)}) {
            int[] code = {1};
            t.setEventListener((type, detail, extra, params) -> code[0] = detail);
            assertTrue(BleDeviceManager.getInstance().enqueueTransaction(t));
            assertTrue(t.getClass().getSimpleName() + " is cancelled", waitFor(() -> code[0] == 4, 2000));
        }
    }

    @Test
    public void anUnansweredSettingTimesOut() throws Exception {
        // A silent watch never answers. Moving the main looper 11 seconds forward lets the
        // transaction's timeout fire, leaving exactly sent and then timeout.
        rig.watch.setSilent(true);
        BleDeviceManager.getInstance().enqueueTransaction(new SetHeartRateTransaction(true, heartRateListener));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(waitFor(() -> events.contains("timeout"), 2000));
        assertEquals("[sent, timeout]", events.toString());
    }

    @Test
    public void displayHighlightDefaultsToEightTillSix() throws Exception {
        // A one-slot array captures the settings that onConfigured hands back.
        DisplaySettings[] configured = new DisplaySettings[1];
        SetDisplayHighLightTransaction.HighLightListener listener = new SetDisplayHighLightTransaction.HighLightListener() {
            public void onSent() { events.add("sent"); }
            public void onConfigured(boolean isOn, DisplaySettings settings) { configured[0] = settings; }
            public void onTimeout() { events.add("timeout"); }
            public void onError() { events.add("error"); }
        };
        // With null settings, the watch stores start hour 8 and end hour 18, which is 8 am to 6
        // pm. The end hour 18 is also reported to the listener.
        assertTrue(run(new SetDisplayHighLightTransaction(true, null, listener)));
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x61, 1, 8, 0, 18, 0, 0}, rig.watch.getSetting(0x61));
        assertEquals(18, configured[0].getEndHour());
    }

    @Test
    public void wearPositionAndRawCommandReachTheWatch() throws Exception {
        // Position 3 is stored unchanged at byte 6 of setting 184, while the value 9 is stored
        // there as 2.
        assertTrue(run(new SetWearPositionTransaction((byte) 3)));
        assertEquals(3, rig.watch.getSetting(184)[6]);
        assertTrue(run(new SetWearPositionTransaction((byte) 9)));
        assertEquals(2, rig.watch.getSetting(184)[6]);

        // The raw bytes reach the watch unchanged as the first recorded raw command.
        assertTrue(run(new RawCommandTransaction(new byte[]{0x11, 0x22, 0x33})));
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33}, rig.watch.getRawCommands().get(0));
    }

    @Test
    public void theWatchRenamesItselfAndForgetsThePhone() throws Exception {
        // When the watch announces a new name, the manager adopts it. A setting under 0x45 is then
        // written back to the watch, and the bound address does not change.
        rig.watch.sendName("Trail 7");
        assertTrue(waitFor(() -> "Trail 7".equals(BleDeviceManager.getInstance().getDeviceName()), 3000));
        assertTrue(waitFor(() -> rig.watch.getSetting(0x45) != null, 2000));
        assertEquals(rig.watch.getAddress(), BleDeviceManager.getInstance().getDeviceAddress());
        // Restoring the bound device keeps the model as NOW2.
        BleDeviceManager.getInstance().restoreBoundDevice();
        assertEquals(DeviceModel.NOW2, BleDeviceManager.getInstance().getDeviceModel());

        // A forget-phone message from the watch unbinds it, drops the link and leaves the state at
        // disconnected.
        rig.watch.sendForgetPhone();
        assertTrue(waitFor(() -> !BleDeviceManager.getInstance().isBound(), 3000));
        assertTrue(waitFor(() -> !rig.watch.isConnected(), 2000));
        assertEquals(BtDeviceState.disconnected, BleDeviceManager.getInstance().getDeviceState());
    }

    /**
     * Builds a GPS fix at a fixed longitude with the given latitude and speed. Both timestamps are
     * set to now, so the fix is current on both clocks.
     */
    private static Location fix(double lat, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(121.4);
        l.setAccuracy(10);
        l.setSpeed(speed);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void aRunOnTheWatchTracksThePhonesGpsAndAnswersItsRideDataFromIt() throws Exception {
        // Granting the location permissions and enabling both providers lets the app register for
        // GPS updates.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The packet 05 00 00 starts a run, and the app responds by registering a GPS listener.
        rig.watch.send(new byte[]{0x05, 0x00, 0x00});
        assertTrue(waitFor(() -> !gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 3000));
        // The ride-data request; each reply shows up as an acknowledgement whose first byte is
        // 0x06.
        byte[] ask = {0x06, 0x00, 0x11, 0, 0, 0, 0, 0, 0, 0};
        gps.simulateLocation(fix(31.2000, 2));
        rig.watch.send(ask);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A latitude step of 0.0009 degrees is about 100 m, and the fixes are 2 seconds apart.
        gps.simulateLocation(fix(31.2009, 4));
        rig.watch.send(ask);
        assertTrue(waitFor(() -> rig.watch.getAcks().stream().filter(a -> a[0] == 0x06).count() == 2, 3000));
        // The reply is read as little-endian shorts: speed at byte 6, distance at byte 8.
        ByteBuffer answer = ByteBuffer.wrap(rig.watch.getAcks().get(rig.watch.getAcks().size() - 1)).order(ByteOrder.LITTLE_ENDIAN);
        // The average of 2 and 4 m/s is 3 m/s, and 3 × 36 = 108.
        assertEquals("36 × the average of 2 and 4 m/s", 108, answer.getShort(6));
        assertEquals("100 m in tens", 10, answer.getShort(8));
        // A sport-status report arriving after 05 00 01 makes the app write setting 0x64, and byte
        // 3 of that setting holds the riding-on flag.
        rig.watch.send(new byte[]{0x05, 0x00, 0x01});
        rig.watch.sendSportStatus(0x01, 60, 1);
        assertTrue(waitFor(() -> rig.watch.getSetting(0x64) != null, 3000));
        assertEquals("running", RidingContext.RIDING_ON, rig.watch.getSetting(0x64)[3]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        gps.simulateLocation(fix(31.2018, 6));
        // The packet 05 00 02 ends the run, and the GPS listener is removed.
        rig.watch.send(new byte[]{0x05, 0x00, 0x02});
        assertTrue(waitFor(() -> gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 3000));

        // A new run starts tracking again; its first answer shows no speed carried over from the
        // previous run.
        rig.watch.send(new byte[]{0x05, 0x00, 0x00});
        assertTrue(waitFor(() -> !gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 3000));
        rig.watch.send(ask);
        assertTrue(waitFor(() -> rig.watch.getAcks().stream().filter(a -> a[0] == 0x06).count() == 3, 3000));
        answer = ByteBuffer.wrap(rig.watch.getAcks().get(rig.watch.getAcks().size() - 1)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("a new ride has no speed from the last one", 0, answer.getShort(6));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // This fix is several km from the last one, yet the distance is 0, because the previous
        // run's fix does not count toward the new run.
        gps.simulateLocation(fix(31.2440, 5));
        rig.watch.send(ask);
        assertTrue(waitFor(() -> rig.watch.getAcks().stream().filter(a -> a[0] == 0x06).count() == 4, 3000));
        answer = ByteBuffer.wrap(rig.watch.getAcks().get(rig.watch.getAcks().size() - 1)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("no distance from the last ride's fix", 0, answer.getShort(8));
        // Ends the run so GPS tracking stops.
        rig.watch.send(new byte[]{0x05, 0x00, 0x02});
    }
}
