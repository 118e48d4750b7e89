/*
 * Tracks the device's location by registering one listener for GPS and network updates every
 * second on the main thread. It keeps the latest fix whose accuracy is within 200 meters, a status
 * code, and the number of satellites used in the fix. startTracking posts the registration to the
 * main looper, and stopTracking removes the listeners and resets the flags. The tracking flag lets
 * a posted registration abort once stop has run. The requesting flag stops the listeners from
 * being registered twice. Status is -1 when unset or reset and -2 when GPS is off or permission is
 * missing. It becomes 2 after an accurate fix, and otherwise holds whatever onStatusChanged last
 * reported.
 */
package com.yf.lib.sport.tasks.gps;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.permission.PermissionChecker;

public class GpsLocationTracker {
	private Context context;
	int pendingCount = 0;

	public static GpsLocationTracker create(Context context){
		return new GpsLocationTracker(context);
	}

	public GpsLocationTracker(Context context) {
		// Keeps the application context, not the caller's, and binds the handler to the main
		// looper, where registration runs.
		this.context = context.getApplicationContext();
		this.mainHandler = new Handler(Looper.getMainLooper());
	}
	private int locationStatus = -1;
	private boolean tracking = false;
	private LocationManager locationManager;
	private GpsStatus.Listener gpsStatusListener;
	private GnssStatus.Callback gnssStatusCallback;
	private GpsStatus gpsStatus;
	/**
	 * Written by whichever status callback is active, and reset to 0 when the listeners are
	 * unregistered.
	 */
	private byte fixedSatelliteCount;
	/**
	 * True from a successful registration until removal, which makes repeated startTracking calls
	 * do nothing.
	 */
	private boolean requesting;
	private Location lastLocation;

	// A fix counts only when its accuracy is within 200 meters
	public static boolean isAccurate(Location loc){
      	return loc.getAccuracy() <= 200;
	}
	private Handler mainHandler;

	public byte getFixedSatelliteCount() {
		return fixedSatelliteCount;
	}

	private void registerStatusListener() {
		// Below API 25 the legacy GpsStatus listener is used, otherwise GnssStatus; each listener
		// object is created once and reused on later registrations.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
			if (gpsStatusListener == null) {
				gpsStatusListener = new GpsStatus.Listener() {
					@Override
					public void onGpsStatusChanged(int event) {
						// Passing the previous GpsStatus lets the manager refill it; only
						// satellites marked used in the fix are counted.
						gpsStatus = locationManager.getGpsStatus(gpsStatus);
						byte fixedSatelliteCount = 0;
						if (gpsStatus != null && gpsStatus.getSatellites() != null && gpsStatus.getSatellites().iterator() != null) {
							for(GpsSatellite gpsSatellite : gpsStatus.getSatellites()) {
								if(gpsSatellite.usedInFix()) {
									fixedSatelliteCount ++;
								}
							}
						}
						// The field is assigned once after counting, so readers see a whole count
						// and never a partial one.
						GpsLocationTracker.this.fixedSatelliteCount = fixedSatelliteCount;
					}
				};
			}
			locationManager.addGpsStatusListener(gpsStatusListener);
		} else {
			if (gnssStatusCallback == null) {
				gnssStatusCallback = new GnssStatus.Callback() {
					@Override
					public void onStarted() {
						super.onStarted();
					}

					@Override
					public void onStopped() {
						super.onStopped();
					}

					@Override
					public void onFirstFix(int ttffMillis) {
						super.onFirstFix(ttffMillis);
					}

					@TargetApi(Build.VERSION_CODES.N)
					@Override
					public void onSatelliteStatusChanged(GnssStatus status) {
						// GnssStatus exposes satellites by index, so each index up to the reported
						// count is checked.
						int count = status.getSatelliteCount();
						byte fixedSatelliteCount = 0;
						for (int i = 0; i < count; i++) {
							if (status.usedInFix(i)) {
								fixedSatelliteCount ++;
							}
						}

						GpsLocationTracker.this.fixedSatelliteCount = fixedSatelliteCount;
					}
				};
			}
			locationManager.registerGnssStatusCallback(gnssStatusCallback);
		}
	}

	private void unregisterStatusListener() {
		fixedSatelliteCount = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
			if (gpsStatusListener != null) {
				locationManager.removeGpsStatusListener(gpsStatusListener);
				gnssStatusCallback = null;
			}
			gpsStatus = null;
		} else {
			if (gnssStatusCallback != null) {
				locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
				gnssStatusCallback = null;
			}
		}
	}

	private LocationListener locationListener = new LocationListener() {
		@Override
          public void onLocationChanged(Location location) {
			// Every non-null fix is logged, but only one within the accuracy limit replaces
			// lastLocation.
			if (null != location) {
				Logger.info("gps", "Location(provider,lat,lon,ac,isMock):" + location.getProvider() + ", " + location.getLatitude() + ", " + location.getLongitude() + ", " + location.getAccuracy() + ", " + location.isFromMockProvider());
				if(isAccurate(location)){
					// The fix is copied and stamped with the current wall-clock time, not the
					// fix's own time.
					lastLocation = new Location(location);
					lastLocation.setTime(System.currentTimeMillis());
					if (locationStatus != 2) {
						locationStatus = 2;
					}
				}
			}
        }

		@Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
			Logger.info("gps", "local GPS status:" + status);
			// Any provider's status code overwrites locationStatus, including a 2 set by an
			// accurate fix.
			locationStatus = status;
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.info("gps", "onProviderEnabled");

        }

        @Override
        public void onProviderDisabled(String provider) {
			// Only disabling the GPS provider matters; it sets -2, removes updates and clears
			// requesting so a later startTracking can register again.
			if (!LocationManager.GPS_PROVIDER.equals(provider)) {
				return;
			}
			locationStatus = -2;
            Logger.info("gps", "onProviderDisabled");
            if(null != locationManager && null != locationListener) {
            	locationManager.removeUpdates(locationListener);
            	requesting = false;
            }
        }
    };

	public int getLocationStatus() {
		return locationStatus;
	}

	public Location getLastLocation(){
		return lastLocation;
	}

    public void startTracking() {
        Logger.info("gps", " startLocationTrackForLocal");
        tracking = true;
		// The manager is fetched lazily on first start and then kept.
		if(null == locationManager) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		mainHandler.post(new Runnable() {
			@SuppressWarnings("MissingPermission")
			@Override
			public void run() {
				// stopTracking may run before this posted task, so the flag is checked again here.
				if(!tracking) {
					return;
				}
				if(requesting) {
					Logger.debug("gps", "isRequesting");
					return;
				}

				// With GPS off or permission missing, nothing is registered and requesting stays
				// false, so a later start can retry.
				if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					locationStatus = -2;
					return;
				}
				if (!PermissionChecker.hasPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
					locationStatus = -2;
					return;
				}
				// A stale -2 from an earlier failure goes back to -1 before a new request.
				if(locationStatus == -2) {
					locationStatus = -1;
				}

				// Both providers feed the same listener with a 1000 ms minimum interval and no
				// minimum distance.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);

				registerStatusListener();
				requesting = true;
			}
		});
    }
    
    /**
     * Listeners are only removed when permissions are present.
     * Otherwise only the flags and status are reset.
     */
    public void stopTracking() {
		// Cleared first so a registration that was posted but has not yet run will give up.
		tracking = false;
		Logger.info("gps", "stopLocationTrackForLocal");
		//如果手机没有开启Gps，LocationManager不为NULL，对象存在但是没useGPS
		if(locationManager != null) {
			if (!PermissionChecker.hasPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
				return;
			}

			unregisterStatusListener();

			locationManager.removeUpdates(locationListener);
			requesting = false;
		}
		// Reached when no manager exists yet or after the listeners are removed.
		locationStatus = -1;
    }
    
    public boolean isTracking() {
        return tracking;
    }
}
