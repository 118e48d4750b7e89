/*
 * Handles the forget-phone reply. Any reply first ends the transaction successfully; then, only
 * when the command id is 0x46 and the first extra value is non-null, it logs and calls
 * onForgetPhone for the subclass.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.bluetooth.core.protocol.CommandBuilder;
import com.yf.lib.log.Logger;

public abstract class ForgetPhoneTransaction extends BaseTransaction {
    private static final String TAG = "g";

    @Override
    public void handleResponse(byte[] responseData, Object... extraData) {
        int commandType = CommandBuilder.getCommand(responseData);
        this.exitSuccess();
        if (0x46 == commandType && (String) extraData[0] != null) {
            Logger.debug(TAG, "forget phone");
            onForgetPhone();
        }

    }

    @Override
    public int[] getCommandIds() {
        return new int[]{
                0x46
        };
    }

    protected abstract void onForgetPhone();
}
