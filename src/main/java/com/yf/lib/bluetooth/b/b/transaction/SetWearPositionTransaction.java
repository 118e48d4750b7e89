/*
 * Sends the device command 184 carrying a wear-position byte and completes on any reply.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.bluetooth.protocol.command.CommandBuilder;

public class SetWearPositionTransaction extends DeviceTransaction {

    private byte wearPosition;

    public SetWearPositionTransaction(byte position) {
        // Any position outside 1 to 4 is replaced by 2.
        if (position == 1 || position == 2
                || position == 3
                || position == 4) {
            wearPosition = position;
        } else {
            wearPosition = 2;
        }
    }

    @Override
    public void handleResponse(byte[] value, Object... extra) {
        // The reply content is not checked.
        complete();
    }

    @Override
    public void start() {
        sendPacketDefault(CommandBuilder.build("H2DR",
                184, 0, wearPosition));
    }

}
