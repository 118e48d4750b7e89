package com.yf.lib.bluetooth.api.param;

import com.yf.lib.bluetooth.api.request.Request;

/**
 * A task's request and the file indexes its first and second data go to on the device.
 */
public class TaskParams {

    private final Request request;
    private final int firstTarget;
    private final int secondTarget;

    public TaskParams(Request request, int firstTarget, int secondTarget) {
        this.request = request;
        this.firstTarget = firstTarget;
        this.secondTarget = secondTarget;
    }

    public Request getRequest() {
        return request;
    }

    public int getFirstTarget() {
        return firstTarget;
    }

    public int getSecondTarget() {
        return secondTarget;
    }
}
