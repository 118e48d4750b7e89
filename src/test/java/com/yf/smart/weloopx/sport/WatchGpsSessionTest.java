/*
 * Checks that connecting a simulated watch is enough to make the app send the phone's GPS fix and
 * the EPO data to it, and that the app's scheduled alarms are gone after a disconnect. setUp
 * prepares everything the app reads before the watch appears: the server with EPO blocks, location
 * permissions, an enabled GPS provider with a fix, and finally the attached watch. tearDown
 * releases the watch before stopping the server.
 */
package com.yf.smart.weloopx.sport;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.yf.smart.weloopx.AppHost;
import com.yf.smart.weloopx.core.model.device.WatchLink;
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
import org.robolectric.shadows.ShadowLocationManager;

import static com.yf.smart.weloopx.AppHost.app;
import static com.yf.smart.weloopx.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A watch that connects gets a location fix and the EPO without anyone starting the updaters. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWatchGatt.class)
public class WatchGpsSessionTest {

    private StandInServer server;
    private StandInWatch watch;
    /**
     * Index of the current six-hour block of GPS time, used as the key for EPO blocks.
     */
    private int nowUnit;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        nowUnit = (int) (LocationUtil.getGpsTimeSeconds() / EpoFetcher.SIX_HOURS_IN_SECONDS);
        // Serves 2304-byte EPO blocks for the current block and the next, two in all.
        for (int u = nowUnit; u < nowUnit + 2; u++) {
            server.putEpo(u, new byte[2304]);
        }
        // Permissions and the simulated fix are set before the watch attaches, so a fix is already
        // available when the connection starts.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAltitude(12);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
        watch = StandInWatch.attach();
    }

    @After
    public void tearDown() {
        AppHost.releaseWatch(watch);
        server.stop();
    }

    @Test
    public void connectedWatchGetsTheFixAndTheEpoUntilItDisconnects() throws Exception {
        AppHost.connectWatch(watch);
        // Each sent location is an int array with longitude at index 1 and latitude at index 2,
        // both scaled by 1e6, and altitude at index 3.
        assertTrue(waitFor(() -> !watch.getGpsLocations().isEmpty(), 5000));
        int[] got = watch.getGpsLocations().get(0);
        // Tolerance of 20 micro-degrees allows for rounding when the degrees are scaled to ints.
        assertEquals(121.4737e6, got[1], 20);
        assertEquals(31.2304e6, got[2], 20);
        assertEquals(12, got[3]);
        assertTrue(waitFor(() -> watch.getFile(13) != null, 20000));
        // Both served EPO blocks arrive as one file: 2 × 2304 = 4608 bytes.
        assertEquals(2 * 2304, watch.getFile(13).length);
        // Only one fix reaches the watch after connecting, even though the EPO transfer took
        // longer.
        assertEquals("one fix on connect", 1, watch.getGpsLocations().size());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Two alarms are scheduled while connected, and the disconnect must cancel both within 3
        // s.
        assertTrue(waitFor(() -> alarms.getScheduledAlarms().size() == 2, 5000));
        WatchLink.getInstance().disconnect();
        assertTrue(waitFor(() -> alarms.getScheduledAlarms().isEmpty(), 3000));
    }
}
