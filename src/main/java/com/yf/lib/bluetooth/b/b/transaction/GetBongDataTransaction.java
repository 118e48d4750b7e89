/*
 * Configures the inherited exercise-data download for its own commands: start command 0xB6, meta
 * command 0x73 and an 11-byte meta header. The constructor chooses the first reply. An sn of
 * Integer.MAX_VALUE builds a start-command reply with mode 0x10; any other sn builds a
 * meta-command reply whose mode is 1 when paired and 2 when delayed. parseMetaHeader reads the
 * sizes and checksum and then switches to receiving data.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import com.yf.lib.bluetooth.core.protocol.CommandBuilder;
import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.log.Logger;

import java.nio.Buffer;

public class GetBongDataTransaction extends GetExerciseDataTransaction {

    public static GetBongDataTransaction create(int sn, boolean pair, ExerciseDataCallback callback) {
        return new GetBongDataTransaction(sn, pair, false, callback);
    }

    /**
     * Blocks the calling thread for 1 s. The return inside finally delivers the instance even if
     * the sleep is interrupted, and the thread's interrupt flag is set again.
     */
    public static GetBongDataTransaction createDelayed(int sn, boolean pair, ExerciseDataCallback callback) {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            return new GetBongDataTransaction(sn, pair, true, callback);
        }
    }

    private GetBongDataTransaction(int sn, boolean pair, boolean delayed, ExerciseDataCallback callback) {
        super(callback);
        mStartCommand = 0xB6;
        mSendMetaCommand = 0x73;
        mSendCommandInRaw = false;
        META_HEADER_LENGTH = 11;
        setFrameBytes(sn);
        if (sn == Integer.MAX_VALUE) {
            Logger.debug("GetBongDataTransaction", " setDataResponse COMMAND = mStartCommand");
            mMode = (byte) 0x10;
            setDataResponse(CommandBuilder.buildCommand("H2DR", mStartCommand, 0, mMode));
        } else {
            Logger.debug("GetBongDataTransaction", " setDataResponse COMMAND = mSendMetaCommand");
            if (pair) {
                mMode = 1;
            }

            // Checked after pair, so a delayed request sends mode 2 even when it is also paired.
            if (delayed) {
                mMode = 2;
            }
            // Eight bytes with the meta command id at index 4 and the mode at index 6; every other
            // byte stays zero.
            setDataResponse(new byte[]{0, 0, 0, 0, (byte) mSendMetaCommand, 0, mMode, 0});
        }
    }

    @Override
    protected byte[] encodeAndSend(byte[] responseBytes) {
        // Start-command packets with sub-command 0x11 go out unchanged, without a new header or
        // checksum; all other packets take the base path.
        if (CommandBuilder.getCommand(responseBytes) == this.mStartCommand && CommandBuilder.getSubCommand(responseBytes) == 0x11) {
            this.sendPacketDefault(responseBytes);
            return responseBytes;
        } else {
            return super.encodeAndSend(responseBytes);
        }
    }

    @Override
    protected boolean parseMetaHeader() {
        // Reads from position 0 a 4-byte size, a 4-byte decoded size and a 2-byte checksum, in the
        // buffer's byte order.
        this.startTime = null;
        ((Buffer) this.metaBuffer).position(0);
        this.mExerciseDataSize = this.metaBuffer.getInt();
        this.mDecodeExerciseDataSize = this.metaBuffer.getInt();
        this.mCrcChecksum = this.metaBuffer.getShort();
        this.prepareFrameBuffer();
        this.setStateReceivingData();
        // The data command is sent with the mode before the size check, so an empty transfer is
        // still answered before it finishes.
        this.encodeAndSendWithPadding(this.mDataCmd, this.mMode);
        Logger.trace("GetBongDataTransaction", "handleMeta, mExerciseDataSize = " + this.mExerciseDataSize + ", mDecodeExerciseDataSize = " + this.mDecodeExerciseDataSize + ", mCrcChecksum = " + this.mCrcChecksum + ", change to STATE_RECEIVING_DATA, response mDataCmd = " + ByteUtil.bytesToHex(this.mDataCmd));
        if (this.mExerciseDataSize <= 0L) {
            this.notifyFinish();
            this.mState = 3;
            return false;
        } else {
            return true;
        }
    }
}
