// Stand-in for the Baidu location SDK: LocationClient, handing on to Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Baidu's LocationClient. Fixes come from the platform LocationManager (GPS when the
 * option opens it, and network): requestLocation() reports the last known fix, or the next one,
 * or a TypeCriteriaException location after the option's time-out. With a scan span of 1 s or more
 * every new fix is reported while started. Coordinates are GCJ-02 for coorType "gcj02", else WGS-84.
 * Baidu looks the address up on its server; here the city is what a run set with setCity (default
 * none), reported when the option asks for an address.
 */
public class LocationClient {

    private static volatile String city;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final LocationListener updates = this::onFix;
    private final Runnable timeout = this::onTimeout;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean waiting;

    public LocationClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void setCity(String name) {
        city = name;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(() -> {
            for (String provider : providers()) {
                try {
                    locationManager.requestLocationUpdates(provider, Math.max(1000, option.scanSpan), 0,
                            updates, Looper.getMainLooper());
                } catch (RuntimeException e) {
                    // no permission or no such provider: that source gives no fixes
                }
            }
        });
    }

    public synchronized void stop() {
        started = false;
        waiting = false;
        handler.removeCallbacks(timeout);
        handler.post(() -> locationManager.removeUpdates(updates));
    }

    public synchronized void requestLocation() {
        if (!started) {
            return;
        }
        waiting = true;
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, option.timeOut > 0 ? option.timeOut : 12000);
        handler.post(() -> {
            Location last = lastKnown();
            if (last != null) {
                onFix(last);
            }
        });
    }

    private void onFix(Location location) {
        synchronized (this) {
            // With a scan span under 1 s this stub reports a fix only after requestLocation,
            // whereas Baidu's start() alone leads to one location callback.
            if (!started || !(waiting || option.scanSpan >= 1000)) {
                return;
            }
            waiting = false;
            handler.removeCallbacks(timeout);
        }
        deliver(toBDLocation(location));
    }

    private void onTimeout() {
        synchronized (this) {
            if (!waiting) {
                return;
            }
            waiting = false;
        }
        BDLocation none = new BDLocation();
        none.setLocType(BDLocation.TypeCriteriaException);
        deliver(none);
    }

    private void deliver(BDLocation location) {
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private List<String> providers() {
        List<String> all = locationManager.getAllProviders();
        List<String> used = new ArrayList<>();
        if (option.openGps && all.contains(LocationManager.GPS_PROVIDER)) {
            used.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            used.add(LocationManager.NETWORK_PROVIDER);
        }
        return used;
    }

    private Location lastKnown() {
        Location best = null;
        for (String provider : providers()) {
            try {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException e) {
                // no permission: no last known fix from this provider
            }
        }
        return best;
    }

    private BDLocation toBDLocation(Location location) {
        BDLocation result = new BDLocation();
        result.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        long time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        result.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)));
        double[] latLng = "gcj02".equalsIgnoreCase(option.coorType)
                ? wgsToGcj(location.getLatitude(), location.getLongitude())
                : new double[]{location.getLatitude(), location.getLongitude()};
        result.setLatitude(latLng[0]);
        result.setLongitude(latLng[1]);
        if (option.needAltitude && location.hasAltitude()) {
            result.setAltitude(location.getAltitude());
        }
        if (option.needAddress) {
            result.setCity(city);
        }
        return result;
    }

    private static double[] wgsToGcj(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }
}
