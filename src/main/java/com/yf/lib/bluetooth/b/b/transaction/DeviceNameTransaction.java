/*
 * Handles replies with command id 0x45. The reply is logged as hex; for that id, the first extra
 * value is cast to String and passed to onNameReceived, and the reply is sent back through
 * encodeAndSend. Any reply then ends the transaction successfully.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.bluetooth.core.protocol.CommandBuilder;
import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.log.Logger;

public abstract class DeviceNameTransaction extends BaseTransaction {
    private static final String TAG = "f";

    @Override
    public void handleResponse(byte[] responseData, Object... extraData) {
        Logger.debug(TAG, ByteUtil.bytesToHex(responseData));
        if (0x45 == CommandBuilder.getCommand(responseData)) {
            onNameReceived((String) extraData[0]);
            encodeAndSend(responseData);
        }

        this.exitSuccess();
    }

    @Override
    public int[] getCommandIds() {
        return new int[]{
                0x45
        };
    }

    protected abstract void onNameReceived(String name);
}
