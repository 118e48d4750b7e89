/*
 * A single shared holder, read and written through getInstance. Its fields start as empty strings
 * and a run mode of 0, and the setters store what they are given, null included, without locking.
 */
package com.yf.lib.util.net;

/**
 * What the network layer tells the server about this app: version, run mode and user.
 */
public class NetConfig {

    private static final NetConfig instance = new NetConfig();
    private String versionName = "";
    private int runMode;
    private String userId = "";

    public static NetConfig getInstance() {
        return instance;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getRunMode() {
        return runMode;
    }

    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
