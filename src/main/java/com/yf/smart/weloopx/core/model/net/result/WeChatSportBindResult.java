package com.yf.smart.weloopx.core.model.net.result;

/**
 * Answer of the WeChat Sport host (bind, step upload): status 1 is success; data is the bind
 * message handed on to WeChat.
 */
public class WeChatSportBindResult extends ServerResult {

    private int status;
    private String info;
    private String data;

    public boolean isSuccess() {
        return status == 1;
    }

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public String getData() {
        return data;
    }
}
