/*
 * Holds the app and watch values as plain fields under the Gson base, so an instance becomes the
 * JSON of the request once filled. Every setter returns this, which lets a caller fill all nine
 * values in one chained expression. Any value never set stays null, or 0 for releaseType, and goes
 * out that way.
 */
package com.yf.smart.weloopx.core.model.entity;

import com.yf.lib.util.gson.IsGson;

/**
 * The app and bound-watch details sent with a firmware info request.
 */
public class ContextParamEntity extends IsGson {

    private String accessToken;
    private String appVersion;
    private String deviceId;
    private String deviceMac;
    private String deviceSoftVersion;
    private String serialNumber;
    private String modelNumber;
    /**
     * Stays 0 unless setReleaseType is called, so a request built without it carries 0.
     */
    private int releaseType;
    private String protocolVersion;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Like every setter here, it returns this rather than void so calls can be chained, for
     * example new ContextParamEntity().setAccessToken(t).setAppVersion(v).
     */
    public ContextParamEntity setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public ContextParamEntity setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ContextParamEntity setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public ContextParamEntity setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
        return this;
    }

    public String getDeviceSoftVersion() {
        return deviceSoftVersion;
    }

    public ContextParamEntity setDeviceSoftVersion(String deviceSoftVersion) {
        this.deviceSoftVersion = deviceSoftVersion;
        return this;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public ContextParamEntity setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public ContextParamEntity setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
        return this;
    }

    public int getReleaseType() {
        return releaseType;
    }

    public ContextParamEntity setReleaseType(int releaseType) {
        this.releaseType = releaseType;
        return this;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public ContextParamEntity setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
        return this;
    }
}
