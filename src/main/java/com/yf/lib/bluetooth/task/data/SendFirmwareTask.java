package com.yf.lib.bluetooth.task.data;

import com.yf.lib.bluetooth.task.TaskData;

/**
 * The firmware image a sendFirmware task writes to the device.
 */
public class SendFirmwareTask implements TaskData {

    private final byte[] firmware;

    public SendFirmwareTask(byte[] firmware) {
        this.firmware = firmware;
    }

    public byte[] getFirmware() {
        return firmware;
    }
}
