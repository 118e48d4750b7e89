/*
 * Holds the common values sent with each network request header: system type, release type, app
 * version, firmware type, device id and user id. systemType starts as 1 for Android and every
 * other field starts null until its setter runs. setAllEmpty clears only the device- and
 * user-bound values.
 */
package com.yf.smart.weloopx.core.model.net.param;

import com.yf.smart.weloopx.core.model.entity.base.IsGson;

/**
 * 网络请求头通用参数
 */
public class HttpHeaderParams extends IsGson{

    /** systemType. 固定值，Android为1*/
    public static final int SYSTEM_TYPE_ANDROID = 1;
    private Integer systemType = SYSTEM_TYPE_ANDROID;

    /** releaseType. 请求来源	*/
    private Integer releaseType = null;


    /** appVersion. App versionCode */
    private Long appVersion=null;

    /**  当前的手环固件*/
    private String firmwareType=null;

    /** deviceId. 当前的deviceId*/
    private Long deviceId = null;

    /**用户id.*/
    private Integer userId = null;

    public int getSystemType() {
        return systemType;
    }

    public void setSystemType(int systemType) {
        this.systemType = systemType;
    }

    /**
     * releaseType starts null, so calling this before setReleaseType unboxes null and throws
     * NullPointerException.
     */
    public int getReleaseType() {
        return releaseType;
    }

    public void setReleaseType(int releaseType) {
        this.releaseType = releaseType;
    }

    /**
     * appVersion starts null, so set it before reading or unboxing throws NullPointerException.
     */
    public long getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(long appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * deviceId is null initially and again after setAllEmpty, so this unboxing throws until
     * setDeviceId runs.
     */
    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

	public String getFirmwareType() {
		return firmwareType;
	}

	public void setFirmwareType(String firmwareType) {
		this.firmwareType = firmwareType;
	}

    /**
     * userId is null initially and after setAllEmpty, so read it only after setUserId.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Leaves systemType, releaseType and appVersion unchanged, so those stay valid across the
     * reset.
     */
    public void setAllEmpty(){
        this.firmwareType = null;
        this.deviceId = null;
        this.userId = null;
    }

}
