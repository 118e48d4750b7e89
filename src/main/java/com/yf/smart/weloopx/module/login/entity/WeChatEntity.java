/*
 * Holds the fields of WeChat's code-exchange answer; refresh_token and scope are stored but have
 * no getter, so only the token, its lifetime, openid and unionid are read back.
 */
package com.yf.smart.weloopx.module.login.entity;

import com.yf.lib.util.gson.IsGson;

/**
 * WeChat's answer to the sign-in code exchange.
 */
public class WeChatEntity extends IsGson {

    private String access_token;
    private long expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
