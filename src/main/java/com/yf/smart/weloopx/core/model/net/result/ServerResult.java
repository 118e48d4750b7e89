package com.yf.smart.weloopx.core.model.net.result;

import com.yf.lib.util.gson.IsGson;

/**
 * The server's answer envelope: result 0 (or -1) is success, otherwise an error code and message.
 */
public class ServerResult extends IsGson {

    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
