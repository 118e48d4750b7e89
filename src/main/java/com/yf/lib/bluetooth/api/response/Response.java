package com.yf.lib.bluetooth.api.response;

/**
 * What a finished task hands back.
 */
public class Response {

    private final boolean success;

    public Response(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
