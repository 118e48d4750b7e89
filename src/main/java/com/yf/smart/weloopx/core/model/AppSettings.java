package com.yf.smart.weloopx.core.model;

import com.google.gson.Gson;
import com.yf.lib.bluetooth.device.callback.PacketUtils;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.entity.device.EpoFragmentDataEntity;
import com.yf.smart.weloopx.core.model.net.HttpRequest;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.result.EPOUpdateInfoResult;
import com.yf.smart.weloopx.core.model.storage.epo.download.EpoDownloadResult;
import com.yf.smart.weloopx.module.base.devicegps.EpoFetcher;

import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings for the GPS and EPO side: the GPS-UTC offset in seconds, how far ahead the
 * watch gets EPO, and the EPO server calls (blocking; for worker threads).
 */
public class AppSettings {

    private static final String TAG = "GpsDebug.AppSettings";
    private static final int DEFAULT_LEAP_SECOND = 18;
    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    /** Leap seconds between GPS time and UTC. */
    public int getLeapSecond() {
        return DEFAULT_LEAP_SECOND;
    }

    /** The correction added to UTC to get GPS time, in seconds. */
    public int getTimeOffsetSeconds() {
        return getLeapSecond();
    }

    /** The watch is kept supplied for 7 days (28 units of 6 hours). */
    public EpoFetcher.Config getEpoConfig() {
        return new EpoFetcher.Config(28);
    }

    /** The server's EPO files from a GPS hour on, one per 6-hour unit; null when it cannot be asked. */
    public EPOUpdateInfoResult queryEpoUpdateInfo(int gpsHour) {
        try {
            HttpRequest request = HttpRequest.create(ServerUrls.getCheckUpdateUrl());
            request.addQueryStringParameter("gpsHour", String.valueOf(gpsHour));
            String body = x.http().getSync(request, String.class);
            return new Gson().fromJson(body, EPOUpdateInfoResult.class);
        } catch (Throwable e) {
            Logger.warn(TAG, "EPO update info: " + e);
            return null;
        }
    }

    /** Downloads the units of the range, checks each file's MD5 and joins them, with a CRC per unit. */
    public EpoDownloadResult downloadEpo(EpoFragmentDataEntity range) {
        EpoDownloadResult result = new EpoDownloadResult();
        EPOUpdateInfoResult info = queryEpoUpdateInfo(range.getGpsHour());
        if (info == null || !info.isValid() || info.getEpoFileUrls().size() < range.getDurationInSixHour()) {
            result.error = "EPO files not available";
            return result;
        }
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        List<Short> crcs = new ArrayList<>();
        try {
            for (int i = 0; i < range.getDurationInSixHour(); i++) {
                byte[] unit = x.http().getSync(HttpRequest.create(info.getEpoFileUrls().get(i)), byte[].class);
                if (unit == null || !md5(unit).equalsIgnoreCase(info.getEpoFileMd5s().get(i))) {
                    result.error = "EPO file " + i + " is damaged";
                    return result;
                }
                joined.write(unit);
                crcs.add(PacketUtils.crc16(unit, unit.length, 0xffff));
            }
        } catch (Throwable e) {
            result.error = "EPO download: " + e;
            return result;
        }
        result.data = joined.toByteArray();
        result.info = new EpoFragmentDataEntity(range.getGpsTimeInSixHour(), range.getDurationInSixHour(), crcs);
        return result;
    }

    private static String md5(byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        return String.format("%032x", new BigInteger(1, digest));
    }
}
