/*
 * Sends the phone's current position to the connected band. A one-shot AlarmManager alarm,
 * re-armed by RefreshReceiver each time it fires, requests a Baidu location fix about hourly for
 * the addresses in pendingAddresses. addDevice and the EVENT_GET_GPS_LOCATION event serve single
 * addresses and reuse a fix under ten minutes old. Each valid fix is cached in lastLocation and
 * updates the located city. It then goes through sendLocation, which converts it to WGS
 * coordinates and a second count and skips any address that is not the current BLE device. start
 * arms the alarm, receiver and event registration, and stop removes them.
 */
package com.yf.smart.weloopx.module.base.devicegps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.yf.gattlib.core.BroadcastManager;
import com.yf.gattlib.core.EventListener;
import com.yf.lib.bluetooth.request.RequestCallback;
import com.yf.lib.bluetooth.request.RequestResult;
import com.yf.lib.bluetooth.request.RequestType;
import com.yf.lib.bluetooth.request.ResultCode;
import com.yf.lib.bluetooth.request.param.ParamGpsLocation;
import com.yf.lib.bus.EventBus;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.CityManager;
import com.yf.smart.weloopx.core.model.ble.BleDeviceManager;
import com.yf.smart.weloopx.event.CityChangeConfirmEvent;
import com.yf.smart.weloopx.util.CoordinateConverter;
import com.yf.smart.weloopx.util.LocationUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 创建定时任务，每小时获取一次实时定位并发送给手环
 */
public class DeviceGpsLocationUpdater implements EventListener {
    /**
     * Built in start and nulled by stop; RefreshReceiver re-arms the alarm with it.
     */
    private PendingIntent refreshIntent;
    private Context context;
    private AlarmManager alarmManager;
    /**
     * Cache of the last valid fix, with lastLocationTime as the moment it arrived;
     * hasRecentLocation reuses it for up to ten minutes.
     */
    private BDLocation lastLocation;
    private long lastLocationTime = 0;
    /**
     * Addresses served by the hourly refresh. Because it is a list, duplicates are kept and
     * removeDevice drops one entry per call.
     */
    private List<String> pendingAddresses = new ArrayList<>();
    private RefreshReceiver refreshReceiver;
    /**
     * Passed to every requestOneLocation call, each of which attaches its own listener.
     */
    private LocationClient locationClient;

    public DeviceGpsLocationUpdater(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) WeLoopApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        this.locationClient = LocationUtil.createLocationClient(context);
    }

    /**
     * 启动更新器。
     */
    public void start() {
        // Request code 0 with FLAG_CANCEL_CURRENT means a second start replaces the earlier
        // intent; the receiver is registered only once. It locates at once for the devices
        // pending now (not for those added while it locates), then arms a one-shot alarm an hour
        // out.
        BroadcastManager.getInstance().register("EVENT_GET_GPS_LOCATION", this);
        Intent refreshIntent = new Intent(ACTION_REFRESH_LAST_LOCATION);
        this.refreshIntent = PendingIntent.getBroadcast(this.context, 0, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        if(refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_REFRESH_LAST_LOCATION);
            this.context.registerReceiver(refreshReceiver, filter);
        }
        requestLocation(new ArrayList<>(pendingAddresses));
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, this.refreshIntent);
    }

    /**
     * 停止更新器。
     */
    public void stop() {
        // Undoes start's registrations. The pending addresses and the cached fix are kept, so a
        // later start resumes with them.
        BroadcastManager.getInstance().unregister("EVENT_GET_GPS_LOCATION", this);
        if (this.refreshIntent != null) {
            this.alarmManager.cancel(this.refreshIntent);
            this.refreshIntent.cancel();
            this.refreshIntent = null;
        }
        if(this.refreshReceiver != null) {
            context.unregisterReceiver(refreshReceiver);
            this.refreshReceiver = null;
        }
    }

    /**
     * 添加一个设备。
     */
    public void addDevice(String deviceAddress) {
        // Besides joining the hourly refresh, the new device is sent a location at once, from the
        // cache or from a fresh fix.
        pendingAddresses.add(deviceAddress);
        updateDeviceLocation(Arrays.asList(deviceAddress));
    }

    /**
     * 移除一个设备。
     */
    public void removeDevice(String deviceAddress) {
        pendingAddresses.remove(deviceAddress);
    }

    private static final String ACTION_REFRESH_LAST_LOCATION = "ACTION_REFRESH_LAST_LOCATION";
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the live list, not a copy, so the listener iterates whatever the list holds
            // when the fix arrives.
            requestLocation(pendingAddresses);
            // The alarm is one-shot, so each delivery arms the next one an hour out.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, refreshIntent);
        }
    }

    /**
     * 发起定位，获取定位成功后发送到对应的手环上。
     */
    private void requestLocation(final List<String> deviceAddresses)
    {
        // Always asks for a new fix, unlike updateDeviceLocation. An invalid fix is dropped
        // without retry, leaving the cache and the devices unchanged until the next alarm.
        Logger.info("GpsDebug.DeviceGpsLocationUpdater", "updateLocalGpsLocation, deviceAddresses:" + deviceAddresses);
        LocationUtil.requestOneLocation(locationClient, new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                Logger.info("GpsDebug.DeviceGpsLocationUpdater", "onReceiveLocation, location:" + bdLocation);
                if(isValidLocation(bdLocation)) {
                    lastLocation = bdLocation;
                    lastLocationTime =  System.currentTimeMillis();
                    updateLocationCity(bdLocation);
                    for (String address : deviceAddresses) {
                        sendLocation(address, bdLocation);
                    }
                }
            }
        });
    }

    /**
     * 发起定位，获取定位成功后发送到对应的手环上。
     */
    private void updateDeviceLocation(final List<String> deviceAddresses)
    {
        Logger.info("GpsDebug.DeviceGpsLocationUpdater", "updateDeviceGpsLocation, deviceAddresses:" + deviceAddresses);
        if (deviceAddresses == null || deviceAddresses.isEmpty()) {
            return;
        }
        // A valid fix from the last ten minutes is reused instead of requesting another.
        if(hasRecentLocation()) {
            for(String deviceAddress : deviceAddresses) {
                sendLocation(deviceAddress, lastLocation);
            }
        } else {
            LocationUtil.requestOneLocation(locationClient, new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    Logger.info("GpsDebug.DeviceGpsLocationUpdater", "onReceiveLocation, location:" + bdLocation);
                    // Handled the same way as in requestLocation's listener: cache the fix, update
                    // the city, then send it to each listed address.
                    if(isValidLocation(bdLocation)) {
                        lastLocation = bdLocation;
                        lastLocationTime =  System.currentTimeMillis();
                        updateLocationCity(bdLocation);
                        for (String address : deviceAddresses) {
                            sendLocation(address, bdLocation);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the fix's city as the located city, without its trailing 市 as the city picker keeps
     * it; a new one that is not the weather city asks the main screen to offer a city change.
     */
    private void updateLocationCity(BDLocation location) {
        String city = location.getCity();
        if (TextUtils.isEmpty(city)) {
            return;
        }
        if (city.endsWith("市")) {
            city = city.substring(0, city.length() - 1);
        }
        CityManager cities = CityManager.getInstance();
        if (!city.equals(cities.getLocationCity())) {
            cities.setLocationCity(city);
            if (!city.equals(cities.getCurrentCity())) {
                EventBus.getInstance().post(new CityChangeConfirmEvent());
            }
        }
    }

    /**
     * 发送定位数据到指定的手环上
     */
    private void sendLocation(final String deviceAddress, BDLocation location) {
        // Only the currently connected band receives the fix; other addresses are skipped without
        // a log.
        if(!TextUtils.isEmpty(deviceAddress) && deviceAddress.equals(BleDeviceManager.getInstance().getCurrentDeviceAddress())) {
            final ParamGpsLocation paramGpsLocation = new ParamGpsLocation();
            // Parses the fix's time string in the phone's default time zone; a time that cannot be
            // parsed falls back to now.
            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            try {
                date = DATE_FORMAT.parse(location.getTime());
            } catch (ParseException e) {
                date = Calendar.getInstance().getTime();
                Logger.warn("GpsDebug.DeviceGpsLocationUpdater", "ParseException, date:" + location.getTime());
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Changing the zone leaves the instant unchanged, so getTimeInMillis below is plain
            // epoch milliseconds.
            cal.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            CoordinateConverter.LatLng  latLng = CoordinateConverter.gcjToWgs(location.getLatitude(), location.getLongitude());
            // Rounded to whole seconds, then cast to int: 12,499 ms gives 12 and 12,500 ms gives
            // 13.
            paramGpsLocation.setTime((int) Math.round(cal.getTimeInMillis() * 1.0 / DateUtils.SECOND_IN_MILLIS));
            // Microdegrees, truncated toward zero by the cast: 116.5 becomes 116500000 and 39.25
            // becomes 39250000.
            paramGpsLocation.setLongitude((int) (latLng.getLng() * 1E6));
            paramGpsLocation.setLatitude((int) (latLng.getLat() * 1E6));
            // An altitude within 1e-5 of Double.MIN_VALUE is sent as 0. Any other altitude is
            // rounded and cast to short, which wraps outside -32768..32767.
            if (Math.abs(location.getAltitude() - Double.MIN_VALUE) < 1e-5) {
                paramGpsLocation.setAltitude((short) 0);
            } else {
                paramGpsLocation.setAltitude((short) Math.round(location.getAltitude()));
            }
            Logger.info("GpsDebug.DeviceGpsLocationUpdater", "sendGpsLocation, deviceAddress:" + deviceAddress + ",paramGpsLocation:" + paramGpsLocation);
            // The callback only logs the outcome, and a failed send is not retried.
            BleDeviceManager.getInstance().sendRequest(RequestType.sendGpsLocation, paramGpsLocation, new RequestCallback() {
                @Override
                public void onStop(ResultCode stopCode, RequestResult result) {
                    Logger.info("GpsDebug.DeviceGpsLocationUpdater", "sendGpsLocation stopCode:" + stopCode + ",paramGpsLocation:" + paramGpsLocation);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(long totalSize, long sendSize) {

                }
            });
        }
    }

    @Override
    public void onEvent(String event, Object... param) {
        // Takes only the first parameter, which must be a String address; an empty, null or
        // non-String parameter is ignored.
        if(event.equals("EVENT_GET_GPS_LOCATION")) {
            Logger.info("GpsDebug.DeviceGpsLocationUpdater",
                    "BtServiceStub.EVENT_GET_GPS_LOCATION. Object:" + Arrays.toString(param));
            if (param != null && param.length != 0) {
                if(!(param[0] instanceof String)) {
                    return;
                }
                updateDeviceLocation(Arrays.asList((String)param[0]));
            }
        }
    }

    /**
     * GPS, network and offline fix types count as valid; any other type is discarded.
     */
    private boolean isValidLocation(BDLocation location) {
        return location != null &&
                (location.getLocType() == BDLocation.TypeGpsLocation ||
                        location.getLocType() == BDLocation.TypeNetWorkLocation ||
                        location.getLocType() == BDLocation.TypeOffLineLocation);
    }

    private boolean hasRecentLocation() {
        // INTERVAL_HOUR / 6 is 600,000 ms, so a fix 9 minutes old is reused and one 11 minutes old
        // leads to a new request.
        return isValidLocation(lastLocation) &&
                System.currentTimeMillis() - lastLocationTime <= AlarmManager.INTERVAL_HOUR / 6;
    }
}
