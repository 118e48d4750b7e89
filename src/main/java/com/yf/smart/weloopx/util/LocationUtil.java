/*
 * Wraps the location SDK. createLocationClient builds a client set for high-accuracy GCJ-02 fixes
 * with a periodic scan. requestOneLocation turns that periodic client into a single-shot request
 * that stops itself after the first result. getGpsTimeSeconds is independent: it counts GPS
 * seconds from the device clock plus the app's stored time offset.
 */
package com.yf.smart.weloopx.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.AppSettings;

import java.util.Calendar;
import java.util.TimeZone;

public class LocationUtil {

    public static LocationClient createLocationClient(Context context) {
        Logger.verbose("LocationUtil", "createLocationClient");
        // The SDK is initialized on every call, using the application context so neither the SDK
        // nor the client holds an activity.
        SDKInitializer.initialize(context.getApplicationContext());
        LocationClient locationClient = new LocationClient(context.getApplicationContext());

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setTimeOut(20 * 1000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Fixes arrive in GCJ-02; CoordinateConverter.gcjToWgs turns them back into WGS-84 where
        // needed.
        option.setCoorType("gcj02");

        option.setIsNeedAddress(true);
        option.setIsNeedAltitude(true);
        // Scanning every 5000 ms keeps delivering fixes until stop(); requestOneLocation stops the
        // client after the first fix.
        option.setScanSpan(5*1000);

        locationClient.setLocOption(option);

        return locationClient;
    }

    public static void requestOneLocation(@NonNull LocationClient locationClient, final BDAbstractLocationListener listener) {
        Logger.verbose("LocationUtil", "requestOneLocation");

        // Forwards the first fix, then unregisters itself and stops the client. Because the client
        // is stopped, any other listener registered on it also stops getting updates.
        BDAbstractLocationListener proxyListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                Logger.verbose("LocationUtil", "onReceiveLocation");
                listener.onReceiveLocation(bdLocation);
                if (locationClient != null) {
                    locationClient.unRegisterLocationListener(this);
                    if (locationClient.isStarted()) {
                        locationClient.stop();
                    }
                }
            }
        };

        // Registered before start, so the first fix already has a receiver.
        locationClient.registerLocationListener(proxyListener);
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * @return 返回GPS时间，秒为单位
     */
    public static long getGpsTimeSeconds() {
        TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT+0");
        Calendar currDate = Calendar.getInstance(gmtTimeZone);
        // 加上时间修正值（秒）
        currDate.add(Calendar.SECOND, AppSettings.getInstance().getTimeOffsetSeconds());

        Calendar gpsBeginDate = Calendar.getInstance(gmtTimeZone);
        gpsBeginDate.set(1980, 0, 6, 0, 0, 0);

        // Both calendars are in GMT, so the zone cancels out; integer division drops any
        // fractional second.
        long seconds = (currDate.getTimeInMillis() - gpsBeginDate.getTimeInMillis()) / 1000;
        return seconds;
    }
}
