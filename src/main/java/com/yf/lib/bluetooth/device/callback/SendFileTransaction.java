/*
 * Sends a byte array to a device in blocks of at most 4096 bytes, each block announced by a
 * 13-byte command 120 header carrying the file index, offset, length, bytes left and a CRC16, then
 * streamed as data frames of at most 1200 bytes. onStart sends the first block header; device
 * command replies then go through onReceiveCmd and handleCmdResponse2, which either stream the
 * block's frames, skip the block, resend it or finish. Data replies in onReceiveData drive the
 * next frame of the current block. The shared state is the file buffer position, which advances by
 * a whole block before its frames go out, and the flags detectingCrc and firstBlockPending, which
 * decide how the next command reply is read. A single timeoutRunnable guards every wait and is
 * cancelled and re-armed around each send.
 */
package com.yf.lib.bluetooth.device.callback;

import android.support.annotation.NonNull;
import android.util.Log;

import com.yf.lib.bluetooth.core.transmission.error.SendException;
import com.yf.lib.crypto.ByteUtil;
import com.yf.lib.log.Logger;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 分块发送文件：每块最多 4096 字节，块内按最多 1200 字节的帧发送。
 */
public class SendFileTransaction extends Transaction2 {
    private static final String TAG = Logger.tag(new String[]{"YFBT", "Transmission", "SendFileTransaction"});

    /**
     * Whole file; its position is the end of the block last taken, and its mark is the rounded
     * resume point that rewind() returns to.
     */
    private final ByteBuffer fileBuffer;
    /**
     * The block currently being framed; its limit is the block length and is what a resend
     * subtracts from the file position.
     */
    private ByteBuffer blockBuffer;
    private final int dataIndex;

    private static final int BLOCK_MAXSIZE = 4096;
    private static final int FRAME_MAXSIZE = 1200;
    private final byte modeNone = 0;
    private final byte modeFirstBlock = 1;
    private final byte modeBlock = 2;

    /**
     * Set while frames are streaming; onSendError only schedules a block resend when it is true,
     * and any command reply clears it.
     */
    private boolean awaitingFrameResponse;
    /**
     * True after a block header is sent and before its reply, so that reply is read as "send
     * frames" or "skip block" rather than as the after-frames result.
     */
    private boolean detectingCrc;
    /**
     * True only until the reply to the first block header is accepted, so just the first header
     * carries extraBuffer and gets the delayed or retried handling.
     */
    private boolean firstBlockPending;
    private int blockRetryCount = 0;
    /**
     * Replies that arrive before onStart has sent the first header are ignored.
     */
    private boolean started = false;
    private byte[] extraBuffer;
    private int firstBlockCmdRetryCount;
    /**
     * Kept so retryFirstCmdRunnable can resend the exact same first header, extra bytes included.
     */
    private byte[] firstBlockCmd;




    private SendFileTransaction(int dataIndex, byte[] data, int resume) {
        this.dataIndex = dataIndex;
        // Resume is rounded down to a block boundary so blocks always start at multiples of 4096,
        // e.g. 10000 becomes 8192.
        resume = resume / 4096 * 4096;
        this.fileBuffer = wrapBuffer(data);

        fileBuffer.limit(data.length);
        fileBuffer.position(resume);
        setName(TAG + "_" + dataIndex);
        fileBuffer.mark();
        Logger.info(TAG, "dataIndex:" + dataIndex);
    }

    public static SendFileTransaction createFirmware(byte[] data, int resume) {
        SendFileTransaction transaction = new SendFileTransaction(7, data, resume);
        transaction.setLargeTransfer(true).setPriority(1).setName("firmware");
        return transaction;
    }

    public static SendFileTransaction createFontBin(byte[] data, int resume) {
        SendFileTransaction transaction = new SendFileTransaction(0, data, resume);
        transaction.setLargeTransfer(true).setPriority(1).setName("font_bin");
        return transaction;
    }

    public static SendFileTransaction createUnicodeBin(byte[] data, int resume) {
        SendFileTransaction transaction = new SendFileTransaction(1, data, resume);
        transaction.setLargeTransfer(true).setPriority(1).setName("unicode_bin");
        return transaction;
    }

    public static SendFileTransaction createMyCard(byte[] data, int resume) {
        SendFileTransaction transaction = new SendFileTransaction(3, data, resume);
        transaction.setExclusive(true).setPriority(1).setName("my_card");
        return transaction;
    }

    public static SendFileTransaction createWeather(byte[] data, int resume) {
        SendFileTransaction transaction = new SendFileTransaction(80, data, resume);
        transaction.setPriority(5).setName("weather");
        return transaction;
    }

    public static SendFileTransaction createWatchFaceOne(byte[] data, int resume) {
        SendFileTransaction transaction = new SendFileTransaction(8, data, resume);
        transaction.setLargeTransfer(true).setPriority(1).setName("watch_face_one");
        return transaction;
    }

    public static SendFileTransaction createWatchFaceTwo(byte[] data, int resume) {
        SendFileTransaction transaction = new SendFileTransaction(9, data, resume);
        transaction.setLargeTransfer(true).setPriority(1).setName("watch_face_two");
        return transaction;
    }

    public static SendFileTransaction createWatchFaceThree(byte[] data, int resume) {
        SendFileTransaction transaction = new SendFileTransaction(10, data, resume);
        transaction.setLargeTransfer(true).setPriority(1).setName("watch_face_three");
        return transaction;
    }


    /**
     * Only this factory attaches an extra buffer, which is appended to the first block header.
     */
    public static SendFileTransaction createEpo(byte[] data, int resume, byte[] extraBuffer) {
        SendFileTransaction transaction = new SendFileTransaction(13, data, resume);
        transaction.setPriority(4).setName("epo");
        transaction.setExtraBuffer(extraBuffer);
        return transaction;
    }

    /** The first file of a dial task, sent to file index target, as a Task. */
    public static Task createFirst(byte[] data, int target) {
        // Dial files always start from offset 0 and are wrapped in a Task instead of being
        // returned directly.
        SendFileTransaction transaction = new SendFileTransaction(target, data, 0);
        transaction.setLargeTransfer(true).setPriority(1).setName("dial_first");
        return new Task(transaction);
    }

    /** The second file of a dial task, sent to file index target, as a Task. */
    public static Task createSecond(byte[] data, int target) {
        SendFileTransaction transaction = new SendFileTransaction(target, data, 0);
        transaction.setLargeTransfer(true).setPriority(1).setName("dial_second");
        return new Task(transaction);
    }

    public static SendFileTransaction createResource(int resourceIndex, byte[] data, int resume) {
        SendFileTransaction transaction = new SendFileTransaction(resourceIndex, data, resume);
        transaction.setPriority(1).setName("resourceIndex");
        return transaction;
    }


    private void setExtraBuffer(byte[] extraBuffer) {
        if (extraBuffer != null) {
            // Buffers of 128 bytes or more are dropped and logged, so the first header is then
            // sent without extra bytes.
            if (extraBuffer.length < 128) {
                this.extraBuffer = extraBuffer;
            } else {
                this.extraBuffer = null;
                Logger.info(TAG, "extraBuffer is overflow. length:" + extraBuffer.length);
            }
        } else {
            this.extraBuffer = null;
        }
    }

    /**
     * Moves the file back to the rounded resume offset set in the constructor.
     */
    public SendFileTransaction rewind() {
        fileBuffer.reset();
        return this;
    }



    @Override
    void onStart() {

        Logger.info(TAG, "onStart");
        // Reports the starting offset as progress before anything is sent.
        updateProgress(fileBuffer.limit(), fileBuffer.position());

        firstBlockPending = true;
        // sendNextBlock spends one of these on the initial send, so the first header can be
        // retried up to four more times.
        firstBlockCmdRetryCount = 5;

        blockRetryCount = 0;

        sendNextBlock();
        started = true;
    }


    @Override
    protected void onReceiveCmd(@NonNull byte[] value) {
        Logger.info(TAG, "onReceiveCmd value: " + started+","+ByteUtil.bytesToHex(value));
        if (!started) {
            return;
        }

        // A command reply ends the frame phase, so a later send error is no longer turned into a
        // block resend.
        awaitingFrameResponse = false;
        removeCallback(timeoutRunnable);

        // Any malformed reply ends the whole transfer instead of being retried.
        if (!isValidCmd(value, 120, 3)) {
            finish(TaskResult.errorDataFormat);
            Logger.warn(TAG, " Is not valid cmd");
            return;
        }
        if (firstBlockPending) {
            this.firstCmdResponse = value;

            // A short reply has no status byte at index 3, so it is handled after a 20-second
            // delay without retrying.
            if (value.length < 4) {
                firstBlockPending = false;
                postDelayed(20000, handleFirstCmdResponseRunnable);
            }else {
                // A status of 1 or 2, or a file under 200 bytes, is handled at once; any other
                // status resends the first header after 3 seconds while retries remain, then is
                // handled anyway after 3 seconds.
                if ((value[3] == 1) || (fileBuffer.limit() < 200) || (value[3] == 2)) {
                    firstBlockPending = false;
                    handleFirstCmdResponseRunnable.run();
                }else {
                    Logger.info(TAG, "onReceiveCmd firstBlockCmdRetryCount:" + firstBlockCmdRetryCount);
                    if (firstBlockCmdRetryCount > 0) {
                        postDelayed(3000, retryFirstCmdRunnable);
                    }else {
                        firstBlockPending = false;
                        postDelayed(3000, handleFirstCmdResponseRunnable);
                    }
                }

            }


        }else {
            // Once the first header is settled, every reply is handled at once.
            handleCmdResponse2(value);
        }
    }


    private byte[] firstCmdResponse;

    private final Runnable handleFirstCmdResponseRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "handleFirstCmdResponseRunnable");
            handleCmdResponse2(firstCmdResponse);
        }
    };

    private final Runnable retryFirstCmdRunnable = new Runnable() {
        @Override
        public void run() {

            Logger.info(TAG, "retryFirstCmdRunnable firstBlockCmd:" + ByteUtil.bytesToHex(firstBlockCmd));

            // Each resend spends one retry and re-arms the 5-second reply timeout before sending
            // the same header again.
            firstBlockCmdRetryCount --;
            postDelayed(5000L, timeoutRunnable);
            sendCmd(120, firstBlockCmd);
        }
    };

    private final Runnable retryCurrentFrameRunnable = new Runnable() {
        @Override
        public void run() {

            Logger.info(TAG, "retryCurrentFrameRunnable");
            // rewind and resend the current block
            ++blockRetryCount;
            // The file position is already past the block, so subtracting the block length puts it
            // back at the block start before sendNextBlock reads it again.
            fileBuffer.position(fileBuffer.position() - blockBuffer.limit());
            sendNextBlock();
        }
    };

    private void handleCmdResponse2(byte[] value) {
        Logger.info(TAG, " handleCmdResponse() value:" + Arrays.toString(value) + ",isDetectingCrc:" + detectingCrc);
        // In this branch the reply answers a block header: result 0 starts the frames, any other
        // result skips the block's frames and moves on.
        if (detectingCrc) {
            detectingCrc = false;

            if (PacketUtils.parseResult(value) == 0) {

                // send rest of the data
                sendNextFrame();

            } else {
                Logger.info(TAG, "skip one block, file remaining:" + fileBuffer.remaining());
                // The file position already includes the skipped block, so progress jumps straight
                // past it.
                updateProgress(fileBuffer.limit(), fileBuffer.position());

                if (!fileBuffer.hasRemaining()) {
                    finish(TaskResult.success);
                } else {
                    blockRetryCount = 0;
                    sendNextBlock();
                }
            }
        } else if (PacketUtils.parseResult(value) == 0) {

            Logger.info(TAG, "crc error, blockRetryCount:" + blockRetryCount);

            if (blockRetryCount < 3) {
                ++blockRetryCount;
                fileBuffer.position(fileBuffer.position() - blockBuffer.limit());
                sendNextBlock();

            } else {
                finish(TaskResult.errorCrc);
            }

        } else {
            Logger.info(TAG, "skip one block, file remaining:" + fileBuffer.remaining());
            // Any other result counts as the block being accepted, resetting the retry count for
            // the next block.
            if (fileBuffer.hasRemaining()) {
                blockRetryCount = 0;
                sendNextBlock();
            } else {
                finish(TaskResult.success);
            }
        }
    }


    @Override
    protected void onReceiveData(@NonNull byte[] value) {
        if (!started) {
            return;
        }

        removeCallback(timeoutRunnable);

        if (isValidData(value, 120)) {
            // on receive data
            Logger.info(TAG, "on receive data, file position=" + fileBuffer.position()
                    + ", file limit=" + fileBuffer.limit() + ", block position="
                    + blockBuffer.remaining() + ", block limit=" + blockBuffer.limit());

            // Progress counts only bytes already framed: for a block at 4096 with position 8192
            // and 2896 bytes unsent, it reports 5296.
            updateProgress(fileBuffer.limit(), fileBuffer.position() - blockBuffer.remaining());

            // After the last frame nothing is sent here; the transfer waits for the command reply
            // handled in handleCmdResponse2.
            if (blockBuffer.hasRemaining()) {
                sendNextFrame();
            }

        } else {
            finish(TaskResult.errorDataFormat);
        }
    }


    private void sendNextBlock() {

        removeCallback(timeoutRunnable);
        detectingCrc = false;
        byte[] block;
        // The last block takes whatever is left, e.g. 1808 bytes when 10000 bytes are sent from
        // 8192.
        if (fileBuffer.remaining() >= BLOCK_MAXSIZE) {
            block = new byte[BLOCK_MAXSIZE];
        } else {
            block = new byte[fileBuffer.remaining()];
        }
        Logger.info(TAG, "send next block, remaining " + fileBuffer.remaining());


        // The file position moves past the whole block now, before any frame is sent, which is why
        // retries subtract the block length.
        fileBuffer.get(block);

        ByteBuffer buf = allocateCmd(13);
        buf.put((byte)dataIndex);
        // Offset is recomputed from the advanced position, giving the block start, e.g. 8192.
        int offset = fileBuffer.position() - block.length;
        buf.putInt(offset);
        buf.putShort((short)block.length);
        // Bytes from this block's start to the file end, e.g. 10000 - 8192 = 1808 for the last
        // block.
        buf.putInt(fileBuffer.limit() - offset);

        // CRC16 over the block contents, seeded with 0xFFFF, lets the device check the frames it
        // receives against the header.
        short crcValue = PacketUtils.crc16(block, block.length, 0xFFFF);
        Logger.info(TAG, "crcValue = " + crcValue);
        buf.putShort(crcValue);

        blockBuffer = wrapBuffer(block);
        blockBuffer.limit(block.length);
        blockBuffer.position(0);
        blockBuffer.mark();
        // Set last so the reply to this header is read as the send-or-skip decision.
        detectingCrc = true;


        if (firstBlockPending) {

            if (extraBuffer == null || extraBuffer.length == 0) {
                firstBlockCmd = buf.array();
            } else {

                // Only the first header gets the extra bytes, copied after the header's
                // buf.limit() bytes.
                firstBlockCmd = new byte[buf.limit() + extraBuffer.length];
                System.arraycopy(buf.array(), 0, firstBlockCmd, 0, buf.limit());
                System.arraycopy(extraBuffer, 0, firstBlockCmd, buf.limit(), extraBuffer.length);
            }
            firstBlockCmdRetryCount --;

            Logger.info(TAG, "crcValue:" + crcValue + ",firstBlockCmd:" + ByteUtil.bytesToHex(firstBlockCmd));
            // Headers wait 5 seconds for a reply before timeoutRunnable ends the task.
            postDelayed(5000L, timeoutRunnable);
            sendCmd(120, firstBlockCmd);
        }else {
            byte[] buf2 = buf.array();
            Logger.info(TAG, "crcValue:" + crcValue + ",buf:" + ByteUtil.bytesToHex(buf2));
            postDelayed(5000L, timeoutRunnable);
            sendCmd(120, buf2);
        }
    }


    private void sendNextFrame() {

        byte[] frame;
        // A full 4096-byte block goes out as frames of 1200, 1200, 1200 and 496 bytes.
        if (blockBuffer.remaining() >= FRAME_MAXSIZE) {
            frame = new byte[FRAME_MAXSIZE];
        } else {
            frame = new byte[blockBuffer.remaining()];
        }
        Logger.info(TAG, "send next frame, remaining " + blockBuffer.remaining());

        blockBuffer.get(frame);
        removeCallback(timeoutRunnable);
        // Each frame gets a longer 20-second timeout, replacing any earlier one.
        postDelayed(20000, timeoutRunnable);
        awaitingFrameResponse = true;
        sendData(frame);

    }




    @Override
    protected int[] getExpectedCmds() {
        return new int[]{
                120
        };
    }


    @Override
    public boolean onSendError(SendException e) {
        Logger.info(TAG, "blockRetry = " + blockRetryCount + "onSendError "
                + Log.getStackTraceString(e));

        // Returning true marks the error as handled: the timeout is cancelled and the whole block
        // is resent after 5 seconds, replacing any pending resend; other errors go to the base
        // class.
        if (awaitingFrameResponse && blockRetryCount < 3) {
            removeCallback(timeoutRunnable);
            removeWorkerTask(retryCurrentFrameRunnable);
            postWorkerTask(5000, retryCurrentFrameRunnable);
            return true;

        } else {
            return super.onSendError(e);
        }
    }


    @Override
    void onStop(@NonNull TaskResult result) {
        Logger.info(TAG, "onStop dataIndex:" + dataIndex);
        // Cancels every delayed runnable this class posts so none can fire after the task has
        // stopped.
        removeCallback(handleFirstCmdResponseRunnable);
        removeCallback(retryFirstCmdRunnable);
        removeCallback(timeoutRunnable);
        removeWorkerTask((Runnable) null);
        super.onStop(result);
    }



    /**
     * Shared by header waits (5 s) and frame waits (20 s); whichever fires ends the task with
     * errorTimeout.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "send data timeout");
            finish(TaskResult.errorTimeout);
        }
    };

}
