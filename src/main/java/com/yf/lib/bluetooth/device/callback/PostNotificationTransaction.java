/*
 * Sends one notification to the watch under command 0x79 without waiting for an answer.
 * buildRequest posts the payload, or an empty command when there are no bytes, and finishes with
 * success at once. Incoming packets for the command are only logged.
 */
package com.yf.lib.bluetooth.device.callback;

import android.support.annotation.NonNull;

import com.yf.lib.bluetooth.model.data.NotificationMessage;
import com.yf.lib.log.Logger;
import com.yf.lib.crypto.ByteUtil;

import java.nio.ByteBuffer;

public class PostNotificationTransaction extends Transaction {

    private static String TAG = "PostNotification";

    private final int commandId = 0x79;
    private byte[] payload;

    public PostNotificationTransaction(NotificationMessage notification) {
        this.payload = ByteBuffer.wrap(notification.getData()).array();
    }

    int[] getCommandIds() {
        return new int[]{commandId};
    }

    void buildRequest() {
        if (payload != null && payload.length != 0) {
            postCommand(commandId, payload);
        } else {
            postEmptyCommand(commandId);
        }
        finish(TaskResult.success);
    }

    void onReceive(@NonNull byte[] value) {
        Logger.verbose(TAG, "onReceiveCmd value:" + ByteUtil.bytesToHex(value));
    }
}
