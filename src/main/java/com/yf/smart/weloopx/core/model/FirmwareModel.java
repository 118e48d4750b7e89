/*
 * Asks the server about firmware for the bound watch and keeps the answer in volatile fields that
 * the getters read from any thread. requestFirmwareInfo records the watch's firmware version and
 * sends the query. On the answer it sets the new-firmware, forced-upgrade and too-old flags with
 * isNewer, then tells every registered ConfigCallback. checkAppVersion can later re-judge the
 * new-firmware flag from a different query, but only once requestFirmwareInfo has stored a
 * non-empty watch version. It can clear the forced flag but never set it.
 */
package com.yf.smart.weloopx.core.model;

import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.core.model.entity.ContextParamEntity;
import com.yf.smart.weloopx.core.model.net.HttpRequest;
import com.yf.smart.weloopx.core.model.net.http.JsonRequestCallback;
import com.yf.smart.weloopx.core.model.net.http.ResponseCallback;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.request.AppVersionRequest;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;

import org.xutils.x;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server's firmware info for the bound watch: whether a newer firmware exists, whether the
 * upgrade is forced and whether the watch's firmware is below the lowest supported one.
 */
public class FirmwareModel {

    private static final String TAG = "FirmwareModel";
    private static final FirmwareModel instance = new FirmwareModel();

    /**
     * Copy-on-write, so a callback may add or remove callbacks while the success or failure loop
     * runs; the loop iterates a snapshot.
     */
    private final List<ConfigCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Set when a request is sent, not when it is answered, and read by both answer handlers.
     */
    private volatile String deviceSoftVersion = "";
    private volatile boolean hasNewFirmware;
    private volatile boolean forceUpgrade;
    private volatile boolean firmwareTooOld;
    private volatile String firmwareUrl = "";
    private volatile String firmwareVersion = "";

    /** Answer of firmware!queryVersion.do. */
    public static class FirmwareInfoResult extends ServerResult {
        String version;
        String url;
        String lowestVersion;
        boolean forceUpgrade;
    }

    /** Answer of the version download query: the newest versions for a model. */
    public static class VersionInfoResult extends ServerResult {
        String version;
        String url;
        String firmwareVersion;
    }

    public static FirmwareModel getInstance() {
        return instance;
    }

    public boolean hasNewFirmware() {
        return hasNewFirmware;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public boolean isFirmwareTooOld() {
        return firmwareTooOld;
    }

    /** The server's newest firmware image for the bound watch, from the last firmware info answer. */
    public String getFirmwareUrl() {
        return firmwareUrl;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Null and duplicate callbacks are ignored, so each callback is told at most once per answer.
     */
    public void addCallback(ConfigCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ConfigCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * The flags and URL change only on success; a failed request leaves the values of the last
     * successful answer and only informs the callbacks. A null URL or version in the answer is
     * stored as "".
     */
    public void requestFirmwareInfo(ContextParamEntity param) {
        deviceSoftVersion = param.getDeviceSoftVersion() == null ? "" : param.getDeviceSoftVersion();
        HttpRequest request = HttpRequest.create(ServerUrls.getFirmwareVersionUrl());
        request.addQueryStringParameter("appVersion", param.getAppVersion());
        request.addQueryStringParameter("deviceId", param.getDeviceId());
        request.addQueryStringParameter("deviceMac", param.getDeviceMac());
        request.addQueryStringParameter("deviceSoftVersion", param.getDeviceSoftVersion());
        request.addQueryStringParameter("serialNumber", param.getSerialNumber());
        request.addQueryStringParameter("modelNumber", param.getModelNumber());
        request.addQueryStringParameter("releaseType", param.getReleaseType());
        request.addQueryStringParameter("protocolVersion", param.getProtocolVersion());
        x.http().get(request, new JsonRequestCallback<>(FirmwareInfoResult.class,
                new ResponseCallback<FirmwareInfoResult>() {
                    @Override
                    public void onSuccess(FirmwareInfoResult result) {
                        hasNewFirmware = isNewer(result.version, deviceSoftVersion);
                        firmwareUrl = result.url == null ? "" : result.url;
                        firmwareVersion = result.version == null ? "" : result.version;
                        // A forced upgrade counts only when there is something newer to upgrade
                        // to; with the watch already on the server's version, the flag stays
                        // false.
                        forceUpgrade = hasNewFirmware && result.forceUpgrade;
                        // Example: lowest "2.0" against watch "1.9" gives true; an empty lowest
                        // version means there is no minimum.
                        firmwareTooOld = !TextUtils.isEmpty(result.lowestVersion)
                                && isNewer(result.lowestVersion, deviceSoftVersion);
                        Logger.info(TAG, "firmware " + deviceSoftVersion + ", server " + result.version
                                + ", new=" + hasNewFirmware + ", force=" + forceUpgrade + ", tooOld=" + firmwareTooOld);
                        for (ConfigCallback callback : callbacks) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Logger.warn(TAG, "requestFirmwareInfo failed " + code + ": " + message);
                        for (ConfigCallback callback : callbacks) {
                            callback.onError(code, message);
                        }
                    }
                }));
    }

    /**
     * Asks for the newest versions for the request's model; a firmware version in the answer is
     * compared with the watch's firmware from the last firmware info request.
     */
    public void checkAppVersion(AppVersionRequest request, final ConfigCallback callback) {
        HttpRequest params = HttpRequest.create(ServerUrls.getDownloadVersionUrl());
        params.addQueryStringParameter("appVersion", request.getAppVersion());
        params.addQueryStringParameter("model", request.getModel());
        params.addQueryStringParameter("releaseType", request.getReleaseType());
        x.http().get(params, new JsonRequestCallback<>(VersionInfoResult.class,
                new ResponseCallback<VersionInfoResult>() {
                    @Override
                    public void onSuccess(VersionInfoResult result) {
                        // Skipped when either version is empty, which leaves both flags as they
                        // were; this includes every call made before requestFirmwareInfo stored a
                        // version.
                        if (!TextUtils.isEmpty(result.firmwareVersion) && !TextUtils.isEmpty(deviceSoftVersion)) {
                            hasNewFirmware = isNewer(result.firmwareVersion, deviceSoftVersion);
                            // Only clears: when the new answer shows nothing newer, the forced
                            // flag drops, but a false flag is never raised here.
                            forceUpgrade = forceUpgrade && hasNewFirmware;
                        }
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        Logger.warn(TAG, "checkAppVersion failed " + code + ": " + message);
                        callback.onError(code, message);
                    }
                }));
    }

    /** True when version a is above b, compared number by number ("1.10" is above "1.9"); false if either is unknown. */
    static boolean isNewer(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return false;
        }
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Missing parts count as 0, so "1.2" against "1.2.0" is equal and gives false; the first
        // differing part decides. Example: "1.10" against "1.9" splits into [1,10] and [1,9]; part
        // 0 matches and part 1 has 10 > 9, so the result is true.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long na = i < pa.length ? number(pa[i]) : 0;
            long nb = i < pb.length ? number(pb[i]) : 0;
            if (na != nb) {
                return na > nb;
            }
        }
        return false;
    }

    /**
     * Keeps only the digits of a part, so "3b" reads as 3 and a part with no digits as 0. A digit
     * run too long for a long reads as Long.MAX_VALUE, which ranks above any part that parses.
     */
    private static long number(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }
}
