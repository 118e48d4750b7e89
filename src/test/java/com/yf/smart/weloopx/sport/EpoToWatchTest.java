/*
 * Drives DeviceEpoDataUpdater end to end. It fetches EPO files from a StandInServer, writes them
 * to a connected StandInWatch as file 13 with a header, and schedules its next run with an
 * AlarmManager alarm that the tests fire by hand. The alarm delay reflects the outcome: within six
 * hours after a send, ten minutes while the link is down, and twenty minutes when the server is
 * unreachable. A start for an address that is not the connected watch leaves no alarm at all.
 * nextAlarmDelay and the lastAlarm field carry each alarm from waiting to firing.
 */
package com.yf.smart.weloopx.sport;

import android.app.AlarmManager;
import android.content.Context;

import com.yf.lib.bluetooth.device.callback.PacketUtils;
import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.core.model.device.WatchLink;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.module.base.devicegps.DeviceEpoDataUpdater;
import com.yf.smart.weloopx.module.base.devicegps.DeviceGpsSession;
import com.yf.smart.weloopx.module.base.devicegps.EpoFetcher;
import com.yf.smart.weloopx.util.LocationUtil;
import com.yf.standin.server.StandInServer;
import com.yf.standin.watch.ShadowWatchGatt;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class EpoToWatchTest {

    private StandInServer server;
    private StandInWatch watch;
    private DeviceEpoDataUpdater updater;
    private ShadowAlarmManager alarms;
    private int nowUnit;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        nowUnit = (int) (LocationUtil.getGpsTimeSeconds() / EpoFetcher.SIX_HOURS_IN_SECONDS);
        // The server starts with three units, nowUnit to nowUnit+2; the first test adds a fourth
        // later.
        for (int u = nowUnit; u < nowUnit + 3; u++) {
            server.putEpo(u, unit(u));
        }
        watch = StandInWatch.attach();
        // Removes DeviceGpsSession from BleDeviceManager's callbacks before the watch connects, so
        // the connection does not reach it and the updater built below is the one acting.
        BleDeviceManager.getInstance().unregisterCallback(DeviceGpsSession.getInstance());
        AppHost.connectWatch(watch);
        alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        updater = new DeviceEpoDataUpdater(app());
    }

    @After
    public void tearDown() {
        updater.stop();
        AppHost.releaseWatch(watch);
        server.stop();
    }

    private static byte[] unit(int u) {
        byte[] data = new byte[2304];
        for (int i = 0; i < data.length; i++) {
            // Bytes count up from u*7, so positions within a unit differ and each unit starts at
            // its own value: unit 0 begins 0, 1, 2 and unit 1 begins 7, 8, 9.
            data[i] = (byte) (u * 7 + i);
        }
        return data;
    }

    /** Waits for the next alarm, takes it and returns how far ahead it was set (ms). */
    private long nextAlarmDelay() throws InterruptedException {
        assertTrue(waitFor(() -> alarms.peekNextScheduledAlarm() != null, 10000));
        // getNextScheduledAlarm removes the alarm from the shadow's list, so the next call waits
        // for a newly scheduled one. Keeping the alarm in lastAlarm lets the test fire its
        // PendingIntent.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        lastAlarm = alarm;
        return alarm.triggerAtTime - System.currentTimeMillis();
    }

    /**
     * Set only by nextAlarmDelay. Sending its operation runs the updater without waiting for the
     * trigger time.
     */
    private ShadowAlarmManager.ScheduledAlarm lastAlarm;

    @Test
    public void epoGoesToTheWatchAndOnlyNewUnitsFollow() throws Exception {
        // Starting from an empty range, unit 0 with count 0, makes the updater send all three
        // server units.
        assertTrue(updater.start(watch.getAddress(), new EpoFragmentDataEntity(0, 0), false));
        assertTrue(waitFor(() -> watch.getFile(13) != null, 20000));
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int u = nowUnit; u < nowUnit + 3; u++) {
            all.write(unit(u));
        }
        assertArrayEquals(all.toByteArray(), watch.getFile(13));
        // The header is little-endian: start unit as an int, unit count as a short, then shorts
        // per unit. The first of those shorts is skipped, and the second must be the CRC of
        // nowUnit+1.
        ByteBuffer header = ByteBuffer.wrap(watch.getEpoHeader()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(nowUnit, header.getInt());
        assertEquals(3, header.getShort());
        byte[] u1 = unit(nowUnit + 1);
        header.getShort();
        assertEquals(PacketUtils.crc16(u1, u1.length, 0xffff), header.getShort());

        long delay = nextAlarmDelay();
        assertTrue(delay > 0 && delay <= EpoFetcher.SIX_HOURS_IN_SECONDS * 1000);
        // The end unit is exclusive: three units from nowUnit end at nowUnit+3.
        assertEquals(nowUnit + 3, updater.getEpoDesc().getEndGpsTimeInSixHour());

        server.putEpo(nowUnit + 3, unit(nowUnit + 3));
        // Firing the alarm after a fourth unit appears makes the updater send only that unit. File
        // 13 then holds just nowUnit+3, while the descriptor's start stays at nowUnit.
        lastAlarm.operation.send();
        assertTrue(waitFor(() -> updater.getEpoDesc().getEndGpsTimeInSixHour() == nowUnit + 4, 20000));
        assertArrayEquals(unit(nowUnit + 3), watch.getFile(13));
        assertEquals(nowUnit, updater.getEpoDesc().getGpsTimeInSixHour());
        // Takes the alarm set after the incremental send; the next firing runs with no new unit on
        // the server.
        nextAlarmDelay();

        lastAlarm.operation.send();
        // With nothing new to send, the run still schedules another check within six hours.
        long latest = nextAlarmDelay();
        assertTrue(latest > 0 && latest <= EpoFetcher.SIX_HOURS_IN_SECONDS * 1000);
    }

    @Test
    public void sendFailuresRetryEveryTenMinutesAtMostTenTimes() throws Exception {
        // With the link down, every send fails. Each of the nine fired retries is followed by a
        // fresh ten-minute alarm, checked to within two seconds.
        WatchLink.getInstance().disconnect();
        assertTrue(updater.start(watch.getAddress(), new EpoFragmentDataEntity(0, 0), false));
        for (int i = 0; i < 9; i++) {
            assertEquals(10 * 60 * 1000L, nextAlarmDelay(), 2000);
            lastAlarm.operation.send();
        }
        // Gives the last fired retry time to finish. waitFor with a condition that never holds
        // only adds a 500 ms pause, after which no alarm may remain.
        Thread.sleep(1500);
        AppHost.waitFor(() -> false, 500);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void anotherWatchIsAMismatchAndEndsTheChain() throws Exception {
        // An address other than the connected watch's produces, after two seconds, neither an
        // alarm nor a file.
        assertTrue(updater.start("C0:4B:13:00:2A:99", new EpoFragmentDataEntity(0, 0), false));
        AppHost.waitFor(() -> false, 2000);
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(watch.getFile(13));
    }

    @Test
    public void anUnreachableServerIsRetriedInTwentyMinutes() throws Exception {
        server.stop();
        assertTrue(updater.start(watch.getAddress(), new EpoFragmentDataEntity(0, 0), false));
        assertEquals(20 * 60 * 1000L, nextAlarmDelay(), 2000);
        assertNull(watch.getFile(13));
        // Restarts the server so that tearDown has a running server to stop.
        server = AppHost.startServer();
    }
}
