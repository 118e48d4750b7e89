package com.yf.smart.weloopx.bt;

import android.widget.TextView;

import com.yf.lib.crypto.DateUtils;
import com.yf.lib.sport.entities.daily.HeartRateEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.control.AppController;
import com.yf.smart.weloopx.app.control.AppEvent;
import com.yf.smart.weloopx.app.entry.MainActivity;
import com.yf.smart.weloopx.core.model.AppSettingsModel;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.BtDeviceState;
import com.yf.smart.weloopx.core.model.device.WatchLink;
import com.yf.smart.weloopx.core.model.device.WatchSyncStore;
import com.yf.smart.weloopx.core.model.entity.UserReaderEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyCacheEntity;
import com.yf.smart.weloopx.core.model.entity.device.DailyGainEntity;
import com.yf.smart.weloopx.module.base.sync.LoginEventBus;
import com.yf.smart.weloopx.module.login.activity.Login;
import com.yf.smart.weloopx.module.device.manager.DeviceManager;
import com.yf.smart.weloopx.module.sport.model.SportDataStore;
import com.yf.standin.watch.ActivityRecords;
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

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class WatchSyncTest {

    @Rule
    public final AppHost.ServerRig rig = new AppHost.ServerRig();
    private StandInWatch watch;

    @Before
    public void setUp() throws Exception {
        watch = StandInWatch.attach();
        UserReaderEntity user = new UserReaderEntity();
        user.setMobile("13800000051");
        user.setUserId("sync-test");
        user.setAccessToken(rig.server.createAccount("13800000051", "secret5"));
        UserManager.getInstance().saveUser(user);
        SportDataStore.getInstance().clear();
    }

    @After
    public void tearDown() {
        AppHost.releaseWatch(watch);
    }

    /**
     * Returns a local time that many days back, with seconds and milliseconds cleared so that
     * timestamps compare exactly.
     */
    private static Calendar at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static String date(int daysAgo) {
        // Formats noon of that day, in seconds, so the date string always falls on the intended
        // day.
        return DateUtils.formatTimestamp(DateUtils.DATE_FORMAT, at(daysAgo, 12, 0).getTimeInMillis() / 1000);
    }

    private static int[] repeat(int value, int count) {
        int[] a = new int[count];
        Arrays.fill(a, value);
        return a;
    }

    private void connect() throws InterruptedException {
        AppHost.connectWatch(watch);
    }

    private void syncAndWait(int expected) throws InterruptedException {
        // Syncs today's date through the host and compares the returned code with the expected
        // one.
        assertEquals(expected, AppHost.syncDay(date(0)));
    }

    @Test
    public void theMainScreenSyncStoresTheDaysWhereTheDailyTabReadsThem() throws Exception {
        // Yesterday at 21:00, 10 × 100 gives 1000 steps. Today at 8:00, 20 × 90 gives 1800, and at
        // 18:00, 30 × 150 gives 4500. A mode-4 sport runs from 18:00 to 18:30, which is 1800
        // seconds.
        watch.addActivity(new ActivityRecords()
                .steps(at(1, 21, 0), repeat(100, 10))
                .steps(at(0, 8, 0), repeat(90, 20))
                .heartRates(at(0, 8, 0), 120, 70, 0, 95)
                .steps(at(0, 18, 0), repeat(150, 30))
                .sport(4, at(0, 18, 0), at(0, 18, 30)));
        // 455000 cm is stored as a distance of 4550, and 6500 of the 8000-step goal is 81.25%,
        // shown as 81%.
        watch.setTotals(6500, 455000, 310000, 50);
        connect();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen shows the totals from the watch once the sync has completed.
        assertTrue(waitFor(() -> "6500 steps".equals(text(main, R.id.tvSteps)), 20000));
        assertTrue(waitFor(() -> main.getString(R.string.goal_synced).equals(text(main, R.id.tvSyncState)), 5000));
        assertEquals("81% of the goal of 8000 steps", text(main, R.id.tvGoalShare));

        DailyGainEntity yesterday = AppSettingsModel.getInstance().getDailyGain(date(1));
        assertEquals(1000, yesterday.getStepCount());
        // The hour array is indexed by hour of day, so index 21 holds yesterday's evening steps.
        assertEquals(1000, DailyGainEntityHours.of(yesterday)[21]);
        DailyCacheEntity today = AppSettingsModel.getInstance().getDailyCache(date(0));
        assertEquals(455000 / 100, today.getDailyGainEntity().getDistance());
        assertEquals(1800, DailyGainEntityHours.of(today.getDailyGainEntity())[8]);
        assertEquals(4500, DailyGainEntityHours.of(today.getDailyGainEntity())[18]);
        List<HeartRateEntity> rates = today.getHeartRateEntities();
        // Four heart-rate values are given but only two are stored; the second is 95, stamped at
        // 8:04.
        assertEquals(2, rates.size());
        assertEquals(at(0, 8, 4).getTimeInMillis() / 1000, rates.get(1).getHappenDate());
        assertEquals(95, rates.get(1).getTimes());
        assertEquals(1, today.getActivityEntities().size());
        assertEquals(4, today.getActivityEntities().get(0).getMode());
        assertEquals(1800, today.getActivityEntities().get(0).getDurationInSecond());

        // Looks up the sport record by its start time in seconds; the record carries the watch's
        // name.
        SportDataEntity record = SportDataStore.getInstance().find(null, at(0, 18, 0).getTimeInMillis() / 1000);
        assertEquals(watch.getName(), record.getActivityEntity().getDeviceName());
    }

    @Test
    public void aLaterSyncAddsToTheStoredDayWithoutRepeatingReadings() throws Exception {
        Calendar morning = at(2, 7, 0);
        // The first sync gives 7 × 50 = 350 steps at 7:00, and the second adds 5 × 20 = 100 at
        // 9:00, making 450. The second batch repeats the earlier heart rates, and the day still
        // holds three of them.
        watch.addActivity(new ActivityRecords().steps(morning, repeat(50, 7)).heartRates(morning, 60, 60, 61));
        connect();
        syncAndWait(LoginEventBus.ERROR_NONE);

        watch.addActivity(new ActivityRecords().steps(at(2, 9, 0), repeat(20, 5)).heartRates(morning, 60, 60, 61, 62));
        syncAndWait(LoginEventBus.ERROR_NONE);

        DailyCacheEntity day = AppSettingsModel.getInstance().getDailyCache(date(2));
        assertEquals(450, day.getDailyGainEntity().getStepCount());
        // A day created by the sync gets the goal of 8000 steps.
        assertEquals(8000, day.getDailyGainEntity().getGoal());
        int[] hours = DailyGainEntityHours.of(day.getDailyGainEntity());
        assertEquals(350, hours[7]);
        assertEquals(100, hours[9]);
        assertEquals(3, day.getHeartRateEntities().size());
    }

    @Test
    public void aFailedSyncIsReportedAndAnUnreadableBlockIsSkipped() throws Exception {
        // A ten-byte block that does not parse as records: the sync still reports no error, but it
        // stores no steps.
        watch.addActivity(Calendar.getInstance(), new byte[]{3, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        connect();
        syncAndWait(LoginEventBus.ERROR_NONE);
        assertEquals(0, AppSettingsModel.getInstance().getDailyGain(date(0)).getStepCount());

        watch.addActivity(new ActivityRecords().steps(at(0, 6, 0), repeat(10, 7)));
        // Corrupting the next block makes the sync return the failure code, and the new steps are
        // not stored.
        watch.corruptNextBlock();
        syncAndWait(WatchSyncStore.ERROR_SYNC_FAILED);
        assertEquals(0, AppSettingsModel.getInstance().getDailyGain(date(0)).getStepCount());
    }

    @Test
    public void openingTheLoginScreenEndsARunningSync() throws Exception {
        connect();
        watch.addActivity(new ActivityRecords().steps(at(0, 6, 0), repeat(10, 7)));
        // A silent watch keeps the sync running until something ends it.
        watch.setSilent(true);
        WatchLink.getInstance().sync();
        assertTrue(WatchLink.getInstance().isSyncing());
        // Opening the login screen ends the sync, and nothing is stored for today.
        AppHost.launch(Login.class, null);
        assertTrue(!WatchLink.getInstance().isSyncing());
        assertEquals(null, AppSettingsModel.getInstance().getDailyGain(date(0)));
        AppHost.closeAll();
    }

    @Test
    public void theWatchsOwnEventsAreAcknowledgedAndReachTheApp() throws Exception {
        connect();
        // The packets 05 00 01 and 05 00 02 set the device manager's work state to 1 and then back
        // to 0.
        watch.send(new byte[]{0x05, 0, 0x01});
        assertTrue(waitFor(() -> DeviceManager.workState == 1, 2000));
        watch.send(new byte[]{0x05, 0, 0x02});
        assertTrue(waitFor(() -> DeviceManager.workState == 0, 2000));

        watch.setBattery(42);
        // Both battery packets are sent, and the link's battery must then read the watch's new
        // value of 42.
        watch.send(new byte[]{0x15, 0});
        watch.send(new byte[]{0x15, 0, 0x01});
        assertTrue(waitFor(() -> WatchLink.getInstance().getBattery() == 42, 2000));
        // The packet 0B 00 is acknowledged with the same two bytes.
        watch.send(new byte[]{0x0B, 0});
        assertTrue(waitFor(() -> Arrays.equals(new byte[]{0x0B, 0}, last(watch.getAcks())), 2000));
    }

    @Test
    public void theBoundWatchIsReconnectedAtTheAppsNextStart() throws Exception {
        connect();
        WatchLink.getInstance().disconnect();
        assertTrue(waitFor(() -> !watch.isConnected(), 2000));

        // Once the link is down, dispatching the app-create event reconnects the bound watch all
        // the way to protocolInstalled.
        AppController.getInstance().dispatchEvent(AppEvent.on_app_create, 0, AppHost.app());
        assertTrue(waitFor(() -> BleDeviceManager.getInstance().getDeviceState() == BtDeviceState.protocolInstalled, 10000));
        assertTrue(watch.isConnected());
        assertEquals(watch.getAddress(), BleDeviceManager.getInstance().getDeviceAddress());
    }

    private static byte[] last(List<byte[]> packets) {
        // Returns null for an empty list, so Arrays.equals stays false while waitFor is still
        // polling.
        return packets.isEmpty() ? null : packets.get(packets.size() - 1);
    }

    private static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The day's steps per hour as stored. */
    private static final class DailyGainEntityHours {
        static int[] of(DailyGainEntity gain) {
            // Parses the stored hour field into integers, which the tests index by hour of day.
            return com.yf.lib.crypto.ByteUtil.parseIntegers(gain.getStepInHour());
        }
    }
}
