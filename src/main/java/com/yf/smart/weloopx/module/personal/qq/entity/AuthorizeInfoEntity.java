/*
 * Holds one QQ authorization (access token, open id and an expiry time in epoch seconds) and
 * judges it against the current clock. It extends the Gson base type so the store can save and
 * restore it as a string.
 */
package com.yf.smart.weloopx.module.personal.qq.entity;

import android.text.TextUtils;

import com.yf.lib.util.gson.IsGson;

public class AuthorizeInfoEntity extends IsGson {

    private String accessToken = "";
    private String openId = "";

    private long expireDateInSecond;

    public void set(String accessToken, String openId, long expireDateInSecond) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.expireDateInSecond = expireDateInSecond;
    }

    /**
     * True only when both values are non-empty, neither is "close" in any letter case, and the
     * expiry is already past, so an empty or closed record never counts as out of date.
     */
    public boolean isOutOfDate() {
        return !"close".equalsIgnoreCase(accessToken) &&
                !"close".equalsIgnoreCase(openId) &&
                !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId) && expireDateInSecond < System.currentTimeMillis() / 1000;
    }

    public boolean isBound() {
        return !(TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId) ||"close".equals(accessToken) || "close".equals(openId) || expireDateInSecond < System.currentTimeMillis() / 1000);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public long getExpireDateInSecond() {
        return expireDateInSecond;
    }

    /**
     * Negative once expired, e.g. expiry 1000 at now 1500 gives -500.
     */
    public long getCurrentExpireDurationInSecond() {
        return getExpireDateInSecond() - System.currentTimeMillis() / 1000;
    }


 }
