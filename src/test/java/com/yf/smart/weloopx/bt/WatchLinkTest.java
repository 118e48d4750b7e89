package com.yf.smart.weloopx.bt;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import com.yf.lib.bluetooth.connect.BluetoothSwitcher;
import com.yf.lib.bluetooth.connect.ConnectManager;
import com.yf.lib.bluetooth.device.DeviceModel;
import com.yf.lib.bluetooth.device.protocol.model.TotalExerciseData;
import com.yf.lib.bluetooth.model.result.SystemInfo;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.DataSyncManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.BtDeviceState;
import com.yf.smart.weloopx.core.model.device.WatchLink;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.standin.watch.ShadowWatchGatt;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class WatchLinkTest {

    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();
    private StandInWatch watch;
    /**
     * Each activity block adds its start calendar and then its bytes, and the totals come after
     * that, so tests read them back by index 0, 1 and 2.
     */
    private final List<Object> synced = new ArrayList<>();
    /**
     * Null means no sync has finished yet, and the tests wait until it becomes non-null.
     */
    private final Boolean[] syncResult = new Boolean[1];
    private final WatchLink.SyncListener listener = new WatchLink.SyncListener() {
        @Override
        public void onActivityData(Calendar start, byte[] data) {
            synced.add(start);
            synced.add(data);
        }

        @Override
        public void onTotals(TotalExerciseData totals) {
            synced.add(totals);
        }

        @Override
        public void onSyncFinished(boolean success) {
            syncResult[0] = success;
        }
    };

    @Before
    public void setUp() throws Exception {
        watch = StandInWatch.attach();
        WatchLink.getInstance().addSyncListener(listener);
    }

    @After
    public void tearDown() {
        AppHost.releaseWatch(watch);
    }

    /**
     * Saves a user whose body profile the handshake later pushes to the watch.
     */
    private void logIn() {
        UserAccountEntity account = new UserAccountEntity();
        account.setSex(1);
        // The birthday is stored as only a year, thirty years before the current year, so the
        // watch's profile age comes out as 30.
        account.setBirthday(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 30));
        account.setStature(181);
        account.setWeight(76);
        UserReaderEntity user = new UserReaderEntity();
        user.setMobile("13800000002");
        // The access token comes from an account created on the rig's server.
        user.setAccessToken(rig.server.createAccount("13800000002", "secret2"));
        user.setUserEntity(account);
        UserManager.getInstance().saveUser(user);
    }

    private void connect() throws InterruptedException {
        AppHost.connectWatch(watch);
    }

    @Test
    public void connectRunsTheHandshakeAndReadsTheDeviceInfo() throws Exception {
        logIn();
        connect();
        // These four values reach the watch from the user saved by logIn.
        assertEquals(181, watch.getProfileHeight());
        assertEquals(76, watch.getProfileWeight());
        assertEquals(30, watch.getProfileAge());
        assertEquals(1, watch.getProfileGender());
        // The watch clock is compared with the current Unix seconds minus a fixed offset, and may
        // differ by less than 5 seconds.
        assertTrue(Math.abs(watch.getClock() - (System.currentTimeMillis() / 1000L - 1388534400L)) < 5);

        SystemInfo info = WatchLink.getInstance().getSystemInfo();
        assertEquals(80, info.getBatteryPercent());
        assertEquals(8000, info.getGoal());
        assertEquals("NOW2", info.getFirmwareName());
        assertEquals("1.3", info.getFirmwareVersion());
        assertEquals(10, info.getAlarms().size());
        // The alarm at index 1 is reported as switched off.
        assertTrue(info.getAlarms().get(1).toString().endsWith("(off)"));

        BleDeviceManager device = BleDeviceManager.getInstance();
        assertEquals(DeviceModel.NOW2, device.getDeviceModel());
        // The device manager reports the version as "1.3.0", while the system info gives "1.3".
        assertEquals("1.3.0", device.getSoftVersion());
        assertEquals("SN2A01", device.getSerialNumber());
        assertEquals(80, device.getBattery());
        assertEquals(watch.getAddress(), device.getDeviceAddress());
    }

    @Test
    public void syncReadsEveryActivityBlockThenTheTotals() throws Exception {
        // This is a 300-byte block filled with a pattern, so the test can check that the synced
        // bytes match exactly.
        byte[] day = new byte[300];
        for (int i = 0; i < day.length; i++) {
            day[i] = (byte) (i * 7);
        }
        Calendar start = new GregorianCalendar(2026, Calendar.MARCH, 2, 0, 0);
        watch.addActivity(start, day);
        // The totals are 4321 steps, 300000 cm and 55 minutes, which are asserted below; the third
        // argument is not checked.
        watch.setTotals(4321, 300000, 210, 55);
        connect();

        // The sync is started through DataSyncManager, but its blocks and its result arrive on
        // WatchLink's listener.
        DataSyncManager.getInstance().sync();
        assertTrue(waitFor(() -> syncResult[0] != null, 20000));
        assertTrue(syncResult[0]);
        assertEquals(start.getTimeInMillis(), ((Calendar) synced.get(0)).getTimeInMillis());
        assertArrayEquals(day, (byte[]) synced.get(1));
        TotalExerciseData totals = (TotalExerciseData) synced.get(2);
        assertEquals(4321, totals.stepCount);
        assertEquals(300000, totals.distanceInCm);
        assertEquals(55, totals.totalTimeInMinute);
        // After a successful sync, the watch has no activity blocks left to hand out.
        assertEquals(0, watch.pendingActivityBlocks());
    }

    @Test
    public void theDeviceTabBindsAScannedWatchOnATapAndMainSyncsOnResume() throws Exception {
        logIn();
        // Page 2 of the content pager is the tab that shows the device state.
        MainActivity idle = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) idle.findViewById(R.id.contentPanel)).setCurrentItem(2, false);
        // A logged-in user with no bound watch sees the not-connected text.
        assertTrue(waitFor(() -> "No watch bound: not connected".equals(deviceTabText(idle)), 2000));

        // This block is queued before binding, so the sync that follows has 40 bytes to deliver.
        watch.addActivity(Calendar.getInstance(), new byte[40]);
        idle.findViewById(R.id.btn_scan_watch).performClick();
        ListView list = idle.findViewById(R.id.lv_watches);
        assertEquals(1, list.getCount());
        assertEquals("WeLoop Now2 2A01", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> "WeLoop Now2: connected, battery 80%".equals(deviceTabText(idle)), 10000));

        // A second MainActivity going through setup reaches resume, which starts the sync that
        // this test waits for.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> syncResult[0] != null, 10000));
        assertTrue(syncResult[0]);
        assertEquals(40, ((byte[]) synced.get(1)).length);
    }

    private static String deviceTabText(MainActivity activity) {
        TextView view = activity.findViewById(R.id.tv_device_state);
        // Returns null while the view is absent, so waitFor keeps polling instead of throwing.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void syncWithoutAWatchDoesNothing() {
        // Nothing has connected a watch, so neither entry point starts a sync and the listener's
        // result stays null.
        DataSyncManager.getInstance().sync();
        WatchLink.getInstance().sync();
        assertNull(syncResult[0]);
        assertFalse(WatchLink.getInstance().isSyncing());
    }

    @Test
    public void aShortHandshakeReplyIsAFormatError() throws Exception {
        // With a short handshake reply, the state reaches connected but does not move on. The
        // assertFalse checks that it stayed connected for the full 2-second window.
        watch.setShortHandshakeReply(true);
        BleDeviceManager.getInstance().connect(watch.getAddress(), watch.getName());
        assertTrue(waitFor(() -> BleDeviceManager.getInstance().getDeviceState() == BtDeviceState.connected, 10000));
        assertFalse(waitFor(() -> BleDeviceManager.getInstance().getDeviceState() != BtDeviceState.connected, 2000));
    }

    @Test
    public void aBlockWithABadCrcFailsTheSync() throws Exception {
        watch.addActivity(Calendar.getInstance(), new byte[64]);
        // Corrupting the next block makes the sync report false, and no block or totals reach the
        // listener.
        watch.corruptNextBlock();
        connect();
        WatchLink.getInstance().sync();
        assertTrue(waitFor(() -> syncResult[0] != null, 10000));
        assertFalse(syncResult[0]);
        assertTrue(synced.isEmpty());
    }

    @Test
    public void aDroppedLinkIsRetriedAndComesBack() throws Exception {
        connect();
        watch.dropLink();
        // The dropped link first puts the manager into connecting.
        assertTrue(waitFor(() -> BleDeviceManager.getInstance().getDeviceState() == BtDeviceState.connecting, 2000));
        // Moving the main looper clock 7 seconds forward lets delayed work posted there run, such
        // as a reconnect attempt.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        assertTrue(waitFor(() -> BleDeviceManager.getInstance().getDeviceState() == BtDeviceState.protocolInstalled, 10000));
        assertTrue(watch.isConnected());

        // A deliberate disconnect leaves the state at disconnected after the watch reports that
        // the link is down.
        WatchLink.getInstance().disconnect();
        assertTrue(waitFor(() -> !watch.isConnected(), 2000));
        assertEquals(BtDeviceState.disconnected, BleDeviceManager.getInstance().getDeviceState());
        assertNotNull(ConnectManager.getInstance());
    }

    /** An adapter that takes 300 ms to go off, as a phone's does. */
    @Implements(BluetoothAdapter.class)
    public static class SlowOffAdapter extends ShadowBluetoothAdapter {
        /**
         * Reports turning off at once and posts the switch to off 300 ms later on the main looper;
         * returning true means the request was accepted.
         */
        @Implementation
        protected boolean disable() {
            setState(BluetoothAdapter.STATE_TURNING_OFF);
            new Handler(Looper.getMainLooper()).postDelayed(() -> setState(BluetoothAdapter.STATE_OFF), 300);
            return true;
        }
    }

    @Test
    @Config(shadows = SlowOffAdapter.class)
    public void switchingBluetoothLeavesItOn() {
        // The adapter starts on. Idling 1 second covers the 300 ms delay of the slow shadow and
        // whatever the switcher does after it, and the adapter must end up on again.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothSwitcher.getInstance().switchBluetooth();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BluetoothAdapter.STATE_ON, adapter.getState());
    }
}
