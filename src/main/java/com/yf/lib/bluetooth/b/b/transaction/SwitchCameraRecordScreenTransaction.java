/*
 * Handles device command 92. It reads the data byte from the packet, acknowledges the packet,
 * passes the byte to the subclass's setRecordScreen and then completes.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.bluetooth.protocol.command.CommandBuilder;
import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.log.Logger;

public abstract class SwitchCameraRecordScreenTransaction extends BaseTransaction {

    private final static String TAG = "ap";

    @Override
    public int[] getCommandIds() {
        return new int[]{
                92
        };
    }

    @Override
    public void handleResponse(byte[] value, Object... extra) {
        Logger.info(TAG, " 切换拍照录像界面 value = " + ByteUtil.bytesToHex(value));
        byte data = CommandBuilder.readData(value);

        // The acknowledgement goes out before the subclass sees the data.
        acknowledge(value);

        setRecordScreen(data);
        complete();
    }

    protected abstract void setRecordScreen(byte date);
}
