/*
 * Covers phone-side location handling in three parts. GpsLocationTracker reports a status and
 * filters fixes by accuracy. RidingContext derives distance and speed from a series of fixes.
 * CoordinateConverter converts WGS to GCJ and back. The tracker tests feed fixes through
 * ShadowLocationManager and idle the main looper after each step, so listeners run before the
 * assertions.
 */
package com.yf.smart.weloopx.sport;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.yf.lib.sport.tasks.gps.GpsLocationTracker;
import com.yf.smart.weloopx.module.base.sportsupport.RidingContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import static com.yf.smart.weloopx.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneGpsTest {

    private static Location fix(double lat, double lon, float accuracy, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setSpeed(speed);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void trackerKeepsFixesWithin200Metres() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        GpsLocationTracker tracker = GpsLocationTracker.create(app());
        tracker.startTracking();
        shadowOf(Looper.getMainLooper()).idle();
        // Before any fix the status is -1, the same value it returns to after stopTracking.
        assertEquals(-1, tracker.getLocationStatus());
        lm.simulateLocation(fix(31.2, 121.4, 500, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A fix with 500 m accuracy is not kept, so there is still no last location.
        assertNull(tracker.getLastLocation());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Nearly the same point, 0.0001 degree further north, with 20 m accuracy is accepted. The
        // status becomes 2 and this fix becomes the last location.
        lm.simulateLocation(fix(31.2001, 121.4, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tracker.getLocationStatus());
        assertEquals(31.2001, tracker.getLastLocation().getLatitude(), 1e-9);
        tracker.stopTracking();
        assertFalse(tracker.isTracking());
        assertEquals(-1, tracker.getLocationStatus());
    }

    @Test
    public void trackerWithGpsOffReportsMinusTwo() {
        ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE));
        // No permissions are granted here and the GPS provider is off; the status is -2 right
        // after starting.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        GpsLocationTracker tracker = GpsLocationTracker.create(app());
        tracker.startTracking();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-2, tracker.getLocationStatus());
    }

    @Test
    public void ridingContextAddsDistanceAndAveragesSpeed() {
        RidingContext ride = new RidingContext();
        // The points are 0.0009 degree of latitude apart, about 100 m each at roughly 111 km per
        // degree, so two steps give the 200 m checked. The expected speed is the mean of 2, 4 and
        // 6 m/s, which is 4.
        ride.addNewLocation(fix(31.2000, 121.4, 10, 2));
        ride.addNewLocation(fix(31.2009, 121.4, 10, 4));
        ride.addNewLocation(fix(31.2018, 121.4, 10, 6));
        assertEquals(200.0, ride.getDistanceInMeter(), 1.0);
        assertEquals(4f, ride.getLocationItem().getSpeedInMeterPerSecond(), 1e-4f);
    }

    @Test
    public void gcjConvertsBackToWgsInChinaOnly() {
        com.yf.smart.weloopx.util.CoordinateConverter.LatLng gcj = com.yf.smart.weloopx.util.CoordinateConverter.wgsToGcj(31.2, 121.4);
        // Near this point the GCJ latitude lies about 0.002 degree south of the WGS one.
        // Converting back must recover both coordinates to within 1e-4 degree.
        assertEquals(31.2 - 0.0020, gcj.getLat(), 0.001);
        com.yf.smart.weloopx.util.CoordinateConverter.LatLng wgs = com.yf.smart.weloopx.util.CoordinateConverter.gcjToWgs(gcj.getLat(), gcj.getLng());
        assertEquals(31.2, wgs.getLat(), 1e-4);
        assertEquals(121.4, wgs.getLng(), 1e-4);
        // A point outside China comes back from gcjToWgs unchanged, to within 1e-12.
        assertEquals(48.85, com.yf.smart.weloopx.util.CoordinateConverter.gcjToWgs(48.85, 2.35).getLat(), 1e-12);
    }
}
