package com.yf.lib.bluetooth.request;

/**
 * What a finished request brings back; the request that was sent and the watch's reply, if any.
 */
public class RequestResult {

    private final RequestType type;
    private final byte[] reply;

    public RequestResult(RequestType type, byte[] reply) {
        this.type = type;
        this.reply = reply;
    }

    public RequestType getType() {
        return type;
    }
}
