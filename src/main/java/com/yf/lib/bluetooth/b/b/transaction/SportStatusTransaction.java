/*
 * Handles device command 100, which reports sport status. It decodes the mode, duration and
 * distance into a SportStatus and passes it to the subclass. The subclass fills the shared
 * SportSummary, and the transaction replies with an 11-byte summary packet before completing.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.bluetooth.model.RidingState;
import com.yf.lib.bluetooth.model.device.SportStatus;
import com.yf.lib.bluetooth.model.sport.SportSummary;
import com.yf.lib.bluetooth.model.config.SportMode;
import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class SportStatusTransaction extends BaseTransaction {

    private final SportSummary sportSummary = new SportSummary();

    /**
     * This one buffer is reused for every reply: three header bytes followed by eight data bytes.
     */
    private final ByteBuffer responseBuffer = ByteBuffer.allocate(11)
            .order(ByteOrder.LITTLE_ENDIAN);

    private SportMode lastStatus;

    public SportMode getLastStatus() {
        return lastStatus;
    }

    @Override
    public boolean isValidPacket(byte[] value) {
        // The third byte must equal the number of bytes after the first three. For example, a
        // 10-byte packet needs value[2] == 7.
        return value != null && value.length >= 3
                && value[2] == value.length - 3;
    }

    @Override
    public void handleResponse(byte[] value, Object... extra) {
        Logger.debug("SportStatusTransaction", "received " + ByteUtil.bytesToHex(value));
        // Packets shorter than 10 bytes are only logged, and the transaction is not completed.
        if (value.length >= 10) {

            ByteBuffer buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
            SportStatus status = new SportStatus();
            // Reading starts after the header. The mode is at index 3, the duration is at indexes
            // 4 to 7 as an unsigned int, and the distance is at indexes 8 and 9 as a signed short.
            buffer.position(3);
            int mode = buffer.get() & 0xff;

            status.setDuration(buffer.getInt() & 0xffffffffL);

            // A low nibble of 1 means riding, and any other value means riding has ended.
            int flag = mode & 0x0F;
            if (1 == flag) {
                status.setRidingState(RidingState.onRiding);
            } else {
                status.setRidingState(RidingState.onEndRiding);
            }

            // A high nibble of 0 means ride, with the distance scaled by 100. Any other value
            // means run, scaled by 10. For example, a raw 25 becomes 2500 for a ride or 250 for a
            // run.
            int f = (mode >> 4) & 0x0F;
            if (0 == f) {
                status.setSportMode(SportMode.ride);
                status.setDistance(buffer.getShort() * 100);
            } else {
                status.setSportMode(SportMode.run);
                status.setDistance(buffer.getShort() * 10);
            }
            lastStatus = status.getSportMode();

            onSportStatus(status, sportSummary);

            // reply with the summary
            responseBuffer.rewind();
            responseBuffer.order(ByteOrder.LITTLE_ENDIAN);
            responseBuffer.put((byte) 0xA5).put((byte) 100)
                    .put((byte) 0x08);

            responseBuffer.put((byte) sportSummary.getState())
                    .put((byte) sportSummary.getHeartRate())
                    .put((byte) sportSummary.getCadence())
                    .put((byte) sportSummary.getCalories())
                    .putShort((short) (sportSummary.getSpeed() * 36f));
            if (status.getSportMode() == SportMode.ride) {
                // The distance is scaled back with rounding to the nearest unit. A ride of 1250
                // gives (1250+50)/100 = 13, and a run of 1234 gives (1234+5)/10 = 123.
                responseBuffer.putShort((short) ((sportSummary.getDistance() + 50) / 100));
            } else {// run
                responseBuffer.putShort((short) ((sportSummary.getDistance() + 5) / 10));
            }

            sendPacketDefault(responseBuffer.array());
            Logger.info("SportStatusTransaction", "response " + ByteUtil.bytesToHex((responseBuffer.array())));
            complete();
        } else {
            Logger.info("SportStatusTransaction", "error data");
        }
    }

    public abstract void onSportStatus(SportStatus status, SportSummary sportSummary);

    @Override
    public int[] getCommandIds() {
        return new int[]{100};
    }

    @Override
    public boolean shouldRetry() {
        return true;
    }
}
