package com.yf.smart.weloopx.core.model.net.result;

/**
 * Answer of the WeChat Sport bind-state query: status 1 means bound.
 */
public class WeChatSportStateResult extends ServerResult {

    private int status;
    private String info;

    public boolean isSuccess() {
        return status == 1;
    }

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
