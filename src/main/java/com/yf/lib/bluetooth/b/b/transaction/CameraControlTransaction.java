/*
 * Handles incoming command 89 by reading the channel byte at index 6 and turning its bit fields
 * into photo-mode codes for the subclass's applyCameraMode. It then acknowledges the packet and
 * completes. One packet can trigger more than one applyCameraMode call, because only device mode 1
 * returns early.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.log.Logger;

public abstract class CameraControlTransaction extends BaseTransaction {

    private final int photoModeSingle = 1;
    private final int photoModeBurst = 2;
    private final int photoModeTimer = 3;

    private int photoMode = 3;

    @Override
    public void handleResponse(byte[] value, Object... extra) {

        // The packet needs at least seven bytes. Masking with 0xFF turns the signed byte into a
        // channel value from 0 to 255.
        int channel = value[6] & 0xFF;

        Logger.info("CameraControlTransaction", " 拍照事务的 onGetValue 的value = " + ByteUtil.bytesToHex(value)
                + ", 通道 = " + channel);

        dispatchPhotoMode(channel);

        acknowledge(value);
        complete();
    }

    @Override
    public int[] getCommandIds() {
        return new int[]{
                89
        };
    }

    // bits 4-5 of the channel byte: device mode, bits 2-3: mode, bits 0-1: data
    private void dispatchPhotoMode(int channel) {
        // For example, channel 0x04 gives device mode 0, which sends 1002. It then gives mode 1
        // and data 0, which sends 1004, so the subclass receives two calls.
        int deviceMode = (channel >> 4) & 0x03;

        if (deviceMode == 1) {
            applyCameraMode(channel, 1001);
            return;
        }

        if (deviceMode == 0) {
            applyCameraMode(channel, 1002);
        }

        int mode = (channel >> 2) & 0x03;
        if (mode == 0) {
            applyCameraMode(channel, 1003);

        }

        if (mode == 1) {
            int data = channel & 0x03;
            if (data == 1) {
                applyCameraMode(channel, 1005);
            } else {
                applyCameraMode(channel, 1004);
            }
        }
    }

    protected abstract void applyCameraMode(int channel, int photoMode);
}
