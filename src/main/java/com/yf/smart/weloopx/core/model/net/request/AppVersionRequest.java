/*
 * Plain holder of the version-check values: three text fields, each with a getter and a setter
 * that store and return the value unchanged; any field left unset stays null.
 */
package com.yf.smart.weloopx.core.model.net.request;

import com.yf.lib.util.gson.IsGson;

/**
 * Parameters of an app/firmware version check.
 */
public class AppVersionRequest extends IsGson {

    private String appVersion;
    private String model;
    private String releaseType;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getReleaseType() {
        return releaseType;
    }

    public void setReleaseType(String releaseType) {
        this.releaseType = releaseType;
    }
}
