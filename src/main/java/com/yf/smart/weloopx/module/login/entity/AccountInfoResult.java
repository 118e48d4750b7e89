package com.yf.smart.weloopx.module.login.entity;

import com.yf.smart.weloopx.core.model.net.result.ServerResult;

/** Answer of userAction!accountInfo.do: the stored head picture's URL, if one was sent. */
public class AccountInfoResult extends ServerResult {
    private String headPicAddress;

    public String getHeadPicAddress() {
        return headPicAddress;
    }
}
