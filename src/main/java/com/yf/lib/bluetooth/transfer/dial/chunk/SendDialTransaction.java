/*
 * Uploads a dial image to the device block by block, as a state machine that each reply moves
 * forward in handleResponse. start sends a code-152 command; a 152 reply leads to the dial meta, a
 * second 152 reply to the frame meta for the current block, and a 153 reply to the block data. The
 * reply after a block either leads to the next frame meta or ends the run. start and sendBlock
 * start a long timer that any reply stops, so a silent device ends in handleTimeout. The listener
 * is cleared after the first abort, error or interrupt callback, so later ones are skipped.
 */
package com.yf.lib.bluetooth.transfer.dial.chunk;

import android.annotation.SuppressLint;

import com.yf.lib.bluetooth.transfer.device.CommandBuilder;
import com.yf.lib.bluetooth.transfer.device.ChecksumUtil;
import com.yf.lib.bluetooth.transfer.device.error.MissingDialException;
import com.yf.lib.bluetooth.transfer.device.error.TransactionException;
import com.yf.lib.bluetooth.b.b.transaction.DeviceTransaction;
import com.yf.lib.log.Logger;
import com.yf.lib.crypto.ByteUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressLint({"HandlerLeak"})
public class SendDialTransaction extends DeviceTransaction {

    private DialSource dial;
    private TransactionListener listener;
    // Index of the next block to send; sendMeta sets it from the dial's block index and case 5
    // advances it.
    private int frameIndex;
    private int mode;
    // 1 waits for the reply to the opening command, 2 for the meta reply, 3 for the frame-meta
    // reply and 5 for the block reply; -1 marks an aborted run.
    private int state;
    private final int requestCode;
    private final int responseTimeout;

    @Override
    public long getTimeout() {
        return 360 * 1000;
    }

    public interface TransactionListener {
        void onPrepare();

        void onProgress(int total, int progress, int curMode);

        void onAbort();

        void onComplete();

        void onInterrupt();

        void onError();
    }

    public SendDialTransaction(DialSource dial, int mode, TransactionListener listener) {
        this.mode = 0;
        requestCode = 102445;
        responseTimeout = 40000;
        this.dial = dial;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public void start() {
        Logger.info("SendDialTransaction", "1. onStart");
        byte[] b = CommandBuilder.buildCommand("H2DR", 152, 14, 0);
        if (null != listener) {
            listener.onPrepare();
        }
        Logger.info("SendDialTransaction", "1.1 cmd = " + ByteUtil.bytesToHex(b));
        // The timer runs before the command goes out, so a missing reply triggers handleTimeout.
        startLongTimer();
        sendPacketDefault(b);
        state = 1;
    }

    @Override
    public void handleResponse(byte[] data, Object... extra) throws TransactionException {
        Logger.info("SendDialTransaction", "onGetValue value = " + ByteUtil.bytesToHex(data));
        // Every reply stops the long timer; only sendBlock starts it again.
        resetTimer();
        switch (state) {
            case 1:
                int code1 = CommandBuilder.parseCode(data);
                Logger.info("SendDialTransaction", "2. SEND_WATCH_PANEL_META");
                if (152 == code1) {
                    try {
                        requireDial();
                        sendMeta();
                        state = 2;
                    } catch (Exception e1) {
                        abort();
                        throw new TransactionException(e1);
                    }
                } else {
                    // A reply with any other code aborts and sets state -1, but the transaction
                    // still leaves through exitSuccess.
                    abort();
                    state = -1;
                    exitSuccess();
                }
                break;
            case 2:
                int code2 = CommandBuilder.parseCode(data);
                Logger.info("SendDialTransaction", "4. STATE_AFTER_SENDING_FRAME_META ");
                if (152 == code2) {
                    try {
                        sendFrameMeta();
                        state = 3;
                    } catch (TransactionException e) {
                        abort();
                        throw e;
                    }
                } else {
                    Logger.error("SendDialTransaction", "4.1 STATE_AFTER_SENDING_FRAME_META code = " + code2);
                    abort();
                    state = -1;
                    exitSuccess();
                }
                break;
            case 3:
                int code = CommandBuilder.parseCode(data);
                Logger.info("SendDialTransaction", "5. STATE_WAITING_SENDING_FRAME_DATA code = " + code);
                // 153 is the device's go-ahead for the block announced by sendFrameMeta.
                if (153 == code) {
                    // If sendBlock throws, abort replaces this value with -1 before the exception
                    // is rethrown.
                    state = 4;
                    try {
                        Logger.info("SendDialTransaction", "5.1 TotalNumFrame = " + dial.getBlockCount() + ", curIndexFrame = " + dial.getBlockIndex());
                        sendBlock();
                        state = 5;
                    } catch (TransactionException e2) {
                        Logger.error("SendDialTransaction", "5.1 出错了 ");
                        abort();
                        throw e2;
                    }
                } else {
                    abort();
                    exitSuccess();
                }
                break;
            case 5:
                Logger.info("SendDialTransaction", "6. STATE_AFTER_SENDING_ONE_FREME");
                try {
                    // A reply after a block counts as its acknowledgement: with 4 blocks, the run
                    // completes when frameIndex reaches 4 after the fourth reply.
                    frameIndex++;
                    if (frameIndex >= dial.getBlockCount()) {
                        dial.setComplete(true);
                        stopTimer();
                        if (null != listener) {
                            listener.onComplete();
                        }
                        exitSuccess();
                        break;
                    }
                    sendFrameMeta();
                    state = 3;
                    break;
                } catch (TransactionException e3) {
                    abort();
                    throw e3;
                }
            case 6:
                Logger.info("SendDialTransaction", "7. STATE_SENDING_OVER");
                if (null != listener) {
                    listener.onComplete();
                }
                exitSuccess();
                break;
            // Handles -1 after an abort and any other value without its own case by ending the
            // transaction.
            default:
                exitSuccess();
                break;
        }
    }

    private void requireDial() throws MissingDialException {
        if (dial == null) {
            throw new MissingDialException("Dial is null");
        }
    }

    private boolean sendFrameMeta() throws TransactionException {
        dial.setBlockIndex(frameIndex);
        // Returns false without sending any command when the index is already past the end of the
        // data.
        if (dial.getRemainingBytes() <= 0) {
            return false;
        }
        // Counts the packets in this block, rounded up: 232 remaining bytes in 16-byte packets is
        // 14 full packets plus one partial, so 15.
        int len = dial.getRemainingBytes() >= dial.getBlockSize() ? dial.getBlockSize() : dial.getRemainingBytes();
        short frameNumOfPacket = (short) (len / dial.getPacketSize());
        if (len % dial.getPacketSize() != 0) {
            frameNumOfPacket = (short) (frameNumOfPacket + 1);
        }
        byte[] ret = CommandBuilder.buildCommand("H2DR", 153, frameNumOfPacket, 0);
        sendPacketDefault(ret);

        return true;
    }

    private void sendMeta() {
        ByteBuffer buffer;
        // resume from the first block of the current max-size section
        int frameIndex = (dial.getBlockIndex() * dial.getBlockSize()) / dial.getMaxBlockSize();
        this.frameIndex = (dial.getMaxBlockSize() * frameIndex) / dial.getBlockSize();
        dial.setBlockIndex(this.frameIndex);
        // The fields fill 13 of the 14 bytes in little-endian order: total size, block size,
        // whole-image checksum, checksum of the bytes before the restart block, section index,
        // mode and a zero byte. The array then goes through ChecksumUtil.writeChecksum.
        buffer = ByteBuffer.allocate(14);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(dial.getTotalSize());
        buffer.putShort((short) (dial.getBlockSize() & 0xFFFF));
        buffer.putShort(dial.getChecksum());
        buffer.putShort(dial.getBlockChecksum());
        buffer.put((byte) (frameIndex & 255));
        buffer.put((byte) (mode & 255));
        buffer.put((byte) 0);
        byte[] dataSend2 = buffer.array();
        ChecksumUtil.writeChecksum(dataSend2);
        Logger.info("SendDialTransaction", "3. sendDialMeta meta = " + ByteUtil.bytesToHex(dataSend2));
        sendPacketDefault(dataSend2);
    }

    private void sendBlock() throws TransactionException {
        byte[] block = dial.getCurrentBlock();
        sendPacket(block, dial.getPacketSize());
        if (null != listener) {
            // Reports the bytes sent through the end of this block: block 3 of a 1000-byte image
            // gives 768 + 232 = 1000.
            listener.onProgress(dial.getTotalSize(), (dial.getBlockIndex() * dial.getBlockSize()) + block.length, mode);
        }
        // Started again after each block, so a missing acknowledgement ends in handleTimeout.
        startLongTimer();
    }

    private void resetTimer() {
        stopLongTimer();
    }

    private void stopTimer() {
        resetTimer();
    }

    @Override
    protected void onTimerTick(String token, long extra) {
        handleTimeout();
    }

    private void handleTimeout() {
        Logger.error("SendDialTransaction", "timeout被调用");
        if (null != listener) {
            listener.onError();
            clearListener();
        }
        // The error callback comes first, then the transaction exits with code 4.
        exit(4);
    }

    private boolean abort() {
        // Setting -1 sends any later reply to the default branch.
        state = -1;
        stopTimer();
        if (null != listener) {
            listener.onAbort();
            clearListener();
        }
        return false;
    }

    private void clearListener() {
        listener = null;
    }

    @Override
    public void dispatchEvent(int category, int event, int extra, Object... args) {
        // Only category 2 events are handled here; all others go straight to the base class.
        if (2 != category) {
            super.dispatchEvent(category, event, extra, args);
            return;
        }
        switch (event) {
            // Event 4 reports onAbort, -2 reports onError and -3 reports onInterrupt; for -3, the
            // timer is stopped only while a listener is still set.
            case 4:
                Logger.info("SendDialTransaction", "Change dail transaction on cancel " + listener);
                if (listener != null) {
                    listener.onAbort();
                    clearListener();
                }
                stopTimer();
                break;
            case -2:
                stopTimer();
                if (null != listener) {
                    listener.onError();
                    clearListener();
                }
                break;
            case -3:
                if (listener != null) {
                    resetTimer();
                    listener.onInterrupt();
                    clearListener();
                }
                break;
        }

        // Handled category 2 events are still passed on to the base class afterwards.
        super.dispatchEvent(category, event, extra, args);
    }

}
