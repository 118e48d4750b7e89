package com.yf.lib.bluetooth.device.protocol.firmware;

/**
 * Follows one firmware transfer of a FirmwareSender.
 */
public interface FirmwareCallback {

    void onProgress(long progress);

    void onSuccess();

    void onError(int code);

    void onStart();

    void onCancel();
}
