/*
 * Tests DeviceGpsLocationUpdater, which sends the phone's location to a connected StandInWatch at
 * four points: when a device is added, when it starts, when the watch asks through the
 * EVENT_GET_GPS_LOCATION broadcast, and when its hourly alarm fires. Locations come from
 * ShadowLocationManager with the GPS and network providers enabled and location permissions
 * granted. awaitFixes and assertFix compare what the watch received with what was simulated. A
 * request naming another address, or no address, sends nothing.
 */
package com.yf.smart.weloopx.sport;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.yf.gattlib.core.BroadcastManager;
import com.yf.smart.weloopx.core.model.device.BleDeviceManager;
import com.yf.smart.weloopx.module.base.devicegps.DeviceGpsLocationUpdater;
import com.yf.smart.weloopx.module.base.devicegps.DeviceGpsSession;
import com.yf.smart.weloopx.AppHost;
import com.yf.standin.watch.ShadowWatchGatt;
import com.yf.standin.watch.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class GpsToWatchTest {

    private StandInWatch watch;
    private ShadowLocationManager locations;
    private DeviceGpsLocationUpdater updater;

    @Before
    public void setUp() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        watch = StandInWatch.attach();
        // Takes DeviceGpsSession off BleDeviceManager's callbacks before connecting, leaving the
        // updater built next as the one that reacts.
        BleDeviceManager.getInstance().unregisterCallback(DeviceGpsSession.getInstance());
        AppHost.connectWatch(watch);
        updater = new DeviceGpsLocationUpdater(app());
    }

    @After
    public void tearDown() {
        updater.stop();
        AppHost.releaseWatch(watch);
    }

    private static Location fix(double lat, double lon, double altitude, long timeMs) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(altitude);
        l.setAccuracy(10);
        l.setTime(timeMs);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private void awaitFixes(int count) throws InterruptedException {
        // Waits up to five seconds for at least count fixes, then runs the main looper dry and
        // requires exactly count, so a duplicate or extra fix fails the test.
        assertTrue(waitFor(() -> watch.getGpsLocations().size() >= count, 5000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, watch.getGpsLocations().size());
    }

    private static void assertFix(int[] got, double lat, double lon, int altitude, long timeMs) {
        // Each fix arrives as four ints: time in seconds within one, longitude then latitude in
        // millionths of a degree within 20, and whole metres of altitude. For example, 121.4737
        // degrees is expected as 121473700.
        assertEquals(timeMs / 1000, got[0], 1);
        assertEquals(lon * 1e6, got[1], 20);
        assertEquals(lat * 1e6, got[2], 20);
        assertEquals(altitude, got[3]);
    }

    @Test
    public void fixGoesToTheWatchOnAddStartRequestAndHourly() throws Exception {
        // Rounds now down to a whole second so that t / 1000 matches the watch's seconds: 1234567
        // ms becomes 1234000.
        long t = (System.currentTimeMillis() / 1000) * 1000;
        locations.simulateLocation(fix(31.2304, 121.4737, 12.4, t));
        updater.addDevice(watch.getAddress());
        awaitFixes(1);
        // An altitude of 12.4 m is expected as 12.
        assertFix(watch.getGpsLocations().get(0), 31.2304, 121.4737, 12, t);

        locations.simulateLocation(fix(39.9042, 116.4074, 44, t + 60000));
        updater.start();
        awaitFixes(2);
        assertFix(watch.getGpsLocations().get(1), 39.9042, 116.4074, 44, t + 60000);

        locations.simulateLocation(fix(22.5431, 114.0579, -3, t + 120000));
        BroadcastManager.getInstance().send("EVENT_GET_GPS_LOCATION", new Object[]{watch.getAddress()});
        awaitFixes(3);
        // The request sent after the third location was simulated is answered with the second fix,
        // the one taken at start, not with the newest location.
        assertFix(watch.getGpsLocations().get(2), 39.9042, 116.4074, 44, t + 60000);

        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The hourly alarm must be due one hour from now, within five seconds. Firing it sends the
        // newest location, the third one simulated.
        assertEquals(System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, alarm.triggerAtTime, 5000);
        alarm.operation.send();
        awaitFixes(4);
        assertFix(watch.getGpsLocations().get(3), 22.5431, 114.0579, -3, t + 120000);
    }

    @Test
    public void onlyTheConnectedWatchGetsAFix() throws Exception {
        locations.simulateLocation(fix(22.5431, 114.0579, 5, System.currentTimeMillis()));
        updater.addDevice("C0:4B:13:00:2A:99");
        // A request whose argument is 42 rather than an address sends nothing, and neither does
        // adding an address other than the watch's. Only adding the watch's own address yields one
        // fix.
        BroadcastManager.getInstance().send("EVENT_GET_GPS_LOCATION", new Object[]{42});
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(0, watch.getGpsLocations().size());
        updater.addDevice(watch.getAddress());
        awaitFixes(1);
    }
}
