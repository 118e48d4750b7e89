/*
 * Drives a font upgrade by comparing device checksums with expected ones and resending only the
 * data that differs. start asks for the area signatures, and the reply's two or three signatures
 * decide either that the font is complete or which area (0, 1 or 2) to repair first. Each step
 * sends one command, sets state and rearms a 60 s timeout on a private looper thread;
 * handleResponse then advances according to state. The steps are range CRC reads, a transfer
 * command, and then 400-byte frames, each released by an acknowledgment. After a block or area is
 * sent, the signatures are requested again, looping until they all match or a retry limit is hit.
 */
package com.yf.lib.bluetooth.b.b.transaction;

import android.util.Log;

import com.yf.lib.bluetooth.api.ResultCode;
import com.yf.lib.bluetooth.api.request.Request;
import com.yf.lib.bluetooth.core.protocol.CommandBuilder;
import com.yf.lib.bluetooth.core.protocol.callback.ResponseCodes;
import com.yf.lib.bluetooth.core.protocol.callback.UpgradeCallback;
import com.yf.lib.bluetooth.util.LooperThread;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FontUpgradeTransaction extends DeviceTransaction {
    private static final String TAG = "c";
    /**
     * Step the next reply is handled in: 5 is the first signature check, 6 and 7 the first-area
     * CRC reads, 10 and 11 frame sending, 8 waiting for the last frame's acknowledgment, 12 to 15
     * the third-area CRC reads, and 16 the signature re-check.
     */
    private int state;
    private ByteBuffer commandBuffer;
    /**
     * Filled by parseFontCrcs and also by parseCrcBlock; the signature checks and reportProgress
     * read it.
     */
    private short[] crcValues;
    private int fontLength;
    /**
     * Area being repaired, set by detectIndexArea and written into each transfer command's area
     * byte.
     */
    private byte indexArea;
    private final int STEP_INIT = 1;
    private final int STEP_HEADER = 4;
    private final int STEP_CRC = 3;
    private final int STEP_VERIFY = 2;
    private final int STEP_DATA = 5;
    private final int STEP_SECTION_1 = 6;
    private final int STEP_SECTION_2 = 7;
    private final int STEP_SEND = 8;
    private final int STEP_WAIT = 9;
    private final int STEP_ACK = 10;
    private final int STEP_SECTION_3 = 11;
    private final int STEP_FINAL = 12;
    private final int STEP_BLOCK_A = 13;
    private final int STEP_BLOCK_B = 14;
    private final int STEP_BLOCK_C = 15;
    private final int STEP_FINISH = 16;
    // 第一区 15 个 16KB 块的预期校验和
    private static final int[] fontCrcs = new int[]{
            639,
            -26847,
            -10512,
            -19413,
            13397,
            -3405,
            21175,
            12796,
            -19067,
            11120,
            5001,
            -16625,
            -12348,
            -32455,
            24756
    };
    // GBK 字库 29 个块的预期校验和
    private static final int[] gbkBinCrcs = new int[]{
            24018,
            -9928,
            -22116,
            11368,
            22495,
            -32262,
            -18867,
            -9540,
            -28,
            29678,
            -6761,
            15187,
            27712,
            12733,
            22198,
            4866,
            -5627,
            2350,
            5708,
            28815,
            18010,
            -1883,
            -15426,
            16494,
            14215,
            -138,
            18968,
            -31558,
            23203
    };
    /**
     * Device CRCs of the first area's 15 blocks: 8 come from the state-6 reply and 7 from the
     * state-7 reply.
     */
    private int[] crcResults = new int[15];
    /**
     * Device CRCs of the third area's 29 blocks, filled 8, 8, 8 and 5 at a time by states 12 to
     * 15.
     */
    private int[] blockCrcs = new int[29];
    /**
     * Expected signatures of areas 0, 1 and 2; hasAllFontSections treats a match as that area
     * being complete.
     */
    private final short signatureA = 10608;
    private final short signatureB = 28716;
    private final short signatureC = 13299;
    /**
     * Byte lengths of areas 0 and 1. 243648 = 131072 + 112576, the two ranges read in states 6 and
     * 7; 41804 is the length sent for area 1. Both also serve as progress amounts.
     */
    private static final int[] headerOffsets = new int[]{243648, 41804};
    /**
     * 285452 = 243648 + 41804, the total when only two signatures are reported; reportProgress
     * adds 461824 when there is a third area.
     */
    private int totalLengthBase = 285452;
    private int totalLengthExtra = 747276;
    private final int maxRetryA = 20;
    private final int maxRetryB = 20;
    /**
     * Largest chunk that sendNextFrame sends per acknowledgment.
     */
    private final int frameSize = 400;
    /**
     * Unit for CRC ranges and per-block resends.
     */
    private final int blockSize = 16384;
    /**
     * Counts dispatchIndexArea rounds for area 0; it is never reset here, so area 0 gets at most
     * maxRetryA rounds in all.
     */
    private int sectionRetry = 0;
    /**
     * Counts rounds for areas 1 and 2; sendMismatchedBlock resets it when a different block is
     * sent.
     */
    private int blockRetry = 0;
    /**
     * Set by sendNextFrame when the frame just sent emptied frameBuffer.
     */
    private boolean lastFrame = false;
    /**
     * Whole data of the current area, loaded by loadFontData; blocks are sliced from it by
     * position.
     */
    private ByteBuffer fontBuffer;
    /**
     * Bytes still to send for the current block, or for all of area 1; sendNextFrame drains it.
     */
    private ByteBuffer frameBuffer;
    /**
     * One past the last first-area block that checkFontCrcs sent; reportProgress counts blockIndex
     * - 1 blocks as done.
     */
    private int blockIndex = 0;
    /**
     * One past the last third-area block that sendMismatchedBlock sent, counted the same way by
     * reportProgress.
     */
    private int sectionIndex = 0;
    private final Request fontSource;
    private UpgradeCallback callback;
    /**
     * Runs the timeout task; dispatchEvent quits it once an event counts as finished.
     */
    private LooperThread handler;
    int progress = 0;
    /**
     * Each send waits at most this long, 60 s, for a reply.
     */
    private int timeoutMs = 60000;
    /**
     * On expiry the transaction ends with exit code 0 first, and then errorTimeout is reported to
     * the callback.
     */
    private Runnable timeoutTask = new Runnable() {
        public void run() {
            FontUpgradeTransaction.this.exitSuccess();
            FontUpgradeTransaction.this.callback.onError(ResultCode.errorTimeout);
        }
    };

    /**
     * The timeout starts when the object is built, before start sends anything; fontBuffer stays
     * null until loadFontData runs.
     */
    public FontUpgradeTransaction(Request fontSource, UpgradeCallback callback) {
        this.fontSource = fontSource;
        this.callback = callback;
        this.fontBuffer = null;
        this.handler = LooperThread.create("checkfont");
        this.scheduleTimeout();
    }

    /**
     * Every reply cancels the pending timeout first, and only a step that sends again schedules a
     * new one. A step that sends nothing, such as state 5 with another command id, leaves no
     * timeout running.
     */
    public void handleResponse(byte[] responseBytes, Object... eventData) {
        cancelTimeout();
        int cmd = CommandBuilder.getRawCommand(responseBytes);
        int i;

        switch (this.state) {
            case 5:// 拿到所有的字体文件校验码，不一样就进去过图库校验流程
                // 65 is 0x41, the id the start command carries; parseFontCrcs reads the signatures
                // from byte 2 onward.
                if (65 == cmd) {
                    this.crcValues = this.parseFontCrcs(responseBytes);
                    for (i = 0; i < this.crcValues.length; ++i) {
                        Log.i(TAG, "bin file crc = " + this.crcValues[i]);
                    }
                    if (this.hasAllFontSections()) {
                        // 如果可以，直接成功跳出
                        cancelTimeout();
                        // Code 1 is reported when all signatures match at the first check; state
                        // 16 reports 0 when they match after a repair round.
                        callback.onComplete(1);
                        exitSuccess();
                    } else {
                        // 如果不可以，返回提示
                        callback.onUpgradeStart();
                        // Repair begins with the first area whose signature differs.
                        this.indexArea = this.detectIndexArea();
                        this.loadFontData(this.indexArea);
                        dispatchIndexArea();
                    }
                }
                break;
            case 6:
                if (64 == cmd) {
                    short[] firstCrcs = this.parseCrcBlock(responseBytes);
                    for (i = 0; i < 8 && i < firstCrcs.length; ++i) {
                        this.crcResults[i] = firstCrcs[i];
                    }
                }

                // This range is requested whatever the reply was. It covers bytes 131072 to
                // 243648, which is 112576 bytes: 6 full blocks plus one of 14272, giving block
                // CRCs 8 to 14.
                sendPacketDefault(buildRangeCommand(131072, 112576, 16384));
                scheduleTimeout();
                this.state = 7;
                break;
            case 7:
                if (64 == cmd) {
                    short[] secondCrcs = this.parseCrcBlock(responseBytes);
                    for (i = 0; i < 7 && i < secondCrcs.length; ++i) {
                        this.crcResults[8 + i] = secondCrcs[i];
                    }
                    for (i = 0; i < crcResults.length; i++) {
                        Log.e("xiaoming = ", crcResults[i] + "");
                    }
                }
                // State 8 is set before checking. If a block mismatches, checkFontCrcs moves to
                // 10. If all 15 match, the signatures are read again (state 16).
                this.state = 8;
                this.checkFontCrcs();
                break;
            case 8:
                // Reached once the last frame of a block is out; an acknowledgment (id 0x42 with
                // byte 2 equal to 1) triggers a new signature read.
                if (0x42 == CommandBuilder.getRawCommand(responseBytes)
                        && 0x01 == responseBytes[2]) {
                    sendVerifyCommand();
                }
                break;
            case 10:
                // Each acknowledgment releases the next frame; the first acknowledgment answers
                // the transfer command itself.
                if (0x42 == CommandBuilder.getRawCommand(responseBytes)
                        && 0x01 == responseBytes[2]) {
                    sendNextFrame();
                    if (lastFrame) {// 整块的最后一帧发完后，等确认再重新读取校验码
                        state = STEP_SEND;
                    }
                }
                break;
            case 11:
                // Same framing as state 10, but frameBuffer holds the whole of area 1, so the
                // entire area goes out before the signature re-read.
                if (0x42 == CommandBuilder.getRawCommand(responseBytes)
                        && 0x01 == responseBytes[2]) {
                    sendNextFrame();
                    if (lastFrame) {// 整块的最后一帧发完后，等确认再重新读取校验码
                        state = STEP_SEND;
                    }
                }
                break;
            case 12:
                // Keeps up to 8 of the 29 third-area CRCs per range read and then asks for the
                // next range; states 13 and 14 do the same at indexes 8 and 16.
                if (0x40 == CommandBuilder.getRawCommand(responseBytes)) {
                    int[] values = this.parseCrcValues(responseBytes);
                    for (i = 0; i < values.length && i < this.blockCrcs.length; ++i) {
                        this.blockCrcs[i] = values[i];
                    }

                    this.requestCrcBlockB();
                }
                break;
            case 13:
                if (0x40 == CommandBuilder.getRawCommand(responseBytes)) {
                    int[] values = this.parseCrcValues(responseBytes);
                    for (i = 0; i < values.length && i + 8 < this.blockCrcs.length; ++i) {
                        this.blockCrcs[i + 8] = values[i];
                    }
                    this.requestCrcBlockC();
                }
                break;
            case 14:
                if (0x40 == CommandBuilder.getRawCommand(responseBytes)) {
                    int[] values = this.parseCrcValues(responseBytes);
                    for (i = 0; i < values.length && i + 16 < this.blockCrcs.length; ++i) {
                        this.blockCrcs[i + 16] = values[i];
                    }
                    this.requestCrcBlockD();
                }
                break;
            case 15:
                // The last range yields up to 5 CRCs, for blocks 24 to 28; the comparison below
                // runs even if the reply had another id.
                if (0x40 == CommandBuilder.getRawCommand(responseBytes)) {
                    int[] values = this.parseCrcValues(responseBytes);
                    for (i = 0; i < values.length && i + 24 < this.blockCrcs.length; ++i) {
                        this.blockCrcs[i + 24] = values[i];
                    }
                }

                StringBuilder deviceCrcText = new StringBuilder();
                for (i = 0; i < blockCrcs.length; i++) {
                    deviceCrcText.append(blockCrcs[i] + ", ");
                }
                StringBuilder expectedCrcText = new StringBuilder();
                for (i = 0; i < gbkBinCrcs.length; i++) {
                    expectedCrcText.append(gbkBinCrcs[i] + ", ");
                }
                Log.e(TAG, " device all gbk bin crc is " + deviceCrcText.toString());
                Log.e(TAG, " gbk bin all gbk bin crc is " + expectedCrcText.toString());
                // Resends the first differing block or, if none differ, reads the signatures
                // again.
                sendMismatchedBlock();
                break;
            case 16: //非表头升级流程开始，判断升级完成与否
                // Same check as state 5, but after a repair round; on success it reports 0, and
                // otherwise another round starts under the retry limits.
                if (65 == cmd) {
                    this.crcValues = this.parseFontCrcs(responseBytes);
                    for (i = 0; i < this.crcValues.length; ++i) {
                        Log.i(TAG, "bin file crc = " + this.crcValues[i]);
                    }
                    if (this.hasAllFontSections()) {
                        // 如果可以，直接成功跳出
                        cancelTimeout();
                        callback.onComplete(0);
                        exitSuccess();
                    } else {
                        // 如果不可以，返回提示
                        callback.onUpgradeStart();
                        this.indexArea = this.detectIndexArea();
                        this.loadFontData(this.indexArea);
                        dispatchIndexArea();
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                break;
        }
    }

    /**
     * 开始做表头验证才走到这个方法
     */
    private void dispatchIndexArea() {
        Log.i(TAG, " check Sum Crc indexArea = " + indexArea);

        if (this.indexArea == 0) { //第一块
            // The first area has 15 blocks; one still differing after maxRetryA rounds ends the upgrade.
            if (++sectionRetry > maxRetryA) {
                exit(-1);
                callback.onError(ResultCode.errorUnknown);
                return;
            }
            // Area 0 is read in two ranges; this first one covers bytes 0 to 131072, which is 8
            // blocks of 16384.
            sendPacketDefault(buildRangeCommand(0, 131072, 16384));
            scheduleTimeout();
            state = 6;
        } else if (++blockRetry > maxRetryB) {
            // A block of the other areas still differing after maxRetryB rounds ends the upgrade.
            exit(-1);
            callback.onError(ResultCode.errorUnknown);
        } else if (this.indexArea == 1) {  //表头第二块
            // Area 1 is not checked block by block: one transfer command for headerOffsets[1]
            // bytes at offset 0 is sent, and then the whole loaded area goes out as frames.
            byte[] data = buildTransferCommand((byte) 1, 0, headerOffsets[1]);
            loadFontData((byte) 1);
            frameBuffer = fontBuffer;
            sendPacketDefault(data);
            scheduleTimeout();
            state = 11;
        } else {
            // Area 2, or any other value, starts the four third-area CRC reads.
            requestCrcBlockA();
        }
    }

    /**
     * The four reads start at device offset 557056. Three ranges of 131072 bytes give 8 blocks
     * each, and one of 68608 bytes gives 4 full blocks plus 3072 bytes: 29 blocks and 461824 bytes
     * in all.
     */
    private void requestCrcBlockA() {
        sendPacketDefault(buildRangeCommand(557056, 131072, 16384));
        scheduleTimeout();
        state = 12;
    }

    private void requestCrcBlockB() {
        sendPacketDefault(buildRangeCommand(688128, 131072, 16384));
        scheduleTimeout();
        state = 13;
    }

    private void requestCrcBlockC() {
        sendPacketDefault(buildRangeCommand(819200, 131072, 16384));
        scheduleTimeout();
        state = 14;
    }

    private void requestCrcBlockD() {
        sendPacketDefault(buildRangeCommand(950272, 68608, 16384));
        scheduleTimeout();
        state = 15;
    }

    /**
     * Reads signed little-endian 16-bit values from byte 2 on, widened to int so they compare with
     * the signed gbkBinCrcs. For example, an 18-byte reply gives min(8, 8) = 8 values and a
     * 12-byte reply gives 5.
     */
    private int[] parseCrcValues(byte[] responseBytes) {
        ByteBuffer buffer = ByteBuffer.wrap(responseBytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        Log.e(TAG, " getCrcValue buffer length = " + buffer.capacity());
        int[] result;
        int available = Math.max(0, (responseBytes.length - 2) / 2);
        if (responseBytes.length == 12) {
            result = new int[5];
        } else {
            result = new int[Math.min(8, available)];
        }
        for (int i = 0; i < result.length; i++) {
            result[i] = buffer.getShort(2 + 2 * i);
        }

        return result;
    }

    /**
     * Only the first command is sent here; after that, replies and the timeout drive the flow.
     */
    public void start() {
        sendStartCommand();
    }

    private void sendStartCommand() {
        sendPacketDefault(buildStartCommand());
        scheduleTimeout();
        state = 5; //表头开始
    }

    /**
     * Sends the same bytes as sendStartCommand but moves to state 16, so the reply is treated as a
     * re-check.
     */
    private void sendVerifyCommand() {
        sendPacketDefault(buildStartCommand());
        scheduleTimeout();
        state = 16; //表头走完，中间部分开始
    }

    /**
     * Two bytes, 0xa5 then 0x41; the reply is checked for id 65 in states 5 and 16.
     */
    public byte[] buildStartCommand() {
        commandBuffer = ByteBuffer.allocate(0x02);
        commandBuffer.order(ByteOrder.LITTLE_ENDIAN);
        commandBuffer.put((byte) 0xa5);
        commandBuffer.put((byte) 0x41);
        byte[] result = commandBuffer.array();
        return result;
    }

    /**
     * Replies longer than 6 bytes carry a third signature at offset 6; otherwise only offsets 2
     * and 4 are read. A 6-byte reply gives two signatures and an 8-byte reply gives three.
     */
    private short[] parseFontCrcs(byte[] responseBytes) {
        Log.i(TAG, " getAllFontFileCrc  value length = " + responseBytes.length);
        ByteBuffer buffer = ByteBuffer.wrap(responseBytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if (responseBytes.length > 6) {
            crcValues = new short[3];
            crcValues[0] = buffer.getShort(2);
            crcValues[1] = buffer.getShort(4);
            crcValues[2] = buffer.getShort(6);
        } else {
            crcValues = new short[2];
            crcValues[0] = buffer.getShort(2);
            crcValues[1] = buffer.getShort(4);
        }
        return crcValues;
    }

    /**
     * Same layout as parseCrcValues, but stored as shorts in crcValues; a 16-byte reply gives 7
     * values.
     */
    private short[] parseCrcBlock(byte[] responseBytes) {
        ByteBuffer buffer = ByteBuffer.wrap(responseBytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int available = Math.max(0, (responseBytes.length - 2) / 2);
        if (responseBytes.length == 16) {
            crcValues = new short[7];
        } else {
            crcValues = new short[Math.min(8, available)];
        }
        for (int i = 0; i < crcValues.length; i++) {
            crcValues[i] = buffer.getShort(2 + 2 * i);
        }
        return crcValues;
    }

    /**
     * Returns the first area whose signature differs, checking 0, then 1, then 2. For example,
     * signatures A and B with a wrong C give 2, and all matching falls back to 0.
     */
    private byte detectIndexArea() {
        if (crcValues[0] != signatureA) {
            return 0;
        }

        if (crcValues[1] != signatureB) {
            return 1;
        }

        if (crcValues.length > 2 && crcValues[2] != signatureC) {
            return 2;
        }

        return 0;
    }

    /**
     * Copies the chosen area from the request into a new buffer rewound to 0; any index other than
     * 0 and 1 loads the third area.
     */
    private void loadFontData(byte indexArea) {
        byte[] font;
        if (indexArea == 0) {
            font = fontSource.getFirstArea();
        } else if (indexArea == 1) {
            font = fontSource.getSecondArea();
        } else {
            font = fontSource.getThirdArea();
        }

        fontLength = font.length;
        fontBuffer = ByteBuffer.allocate(fontLength);
        fontBuffer.put(font);
        ((Buffer) fontBuffer).position(0);
    }

    /**
     * 发送当前块的下一帧数据
     */
    private void sendNextFrame() {
        int nextLength;
        ByteBuffer buffer = frameBuffer;
        byte[] packet;
        // A frame is 400 bytes unless 400 or fewer remain. A 16384-byte block goes out as 40
        // frames of 400 and then one of 384, and that last one sets lastFrame.
        if (buffer.remaining() > frameSize) {
            packet = new byte[frameSize];
            nextLength = frameSize;
            lastFrame = false;
        } else {
            packet = new byte[buffer.remaining()];
            nextLength = packet.length;
            lastFrame = true;
        }

        buffer.get(packet);
        sendPacket(packet, 20);
        scheduleTimeout();
        Log.e("xiaoming", "last frame：" + lastFrame);
        reportProgress(nextLength);
    }

    /**
     * Rebuilds progress from the signatures: a matching area counts in full, and the area under
     * repair counts its finished blocks as (index - 1) * 16384. For example, area 0 at blockIndex
     * 5 with area 1 matching gives 4 * 16384 + 41804 = 107340 of 285452.
     */
    private void reportProgress(int nextLength) {
        int blockProgress = blockIndex - 1 <= 0 ? 0 : blockIndex - 1;
        int sectionProgress = sectionIndex - 1 <= 0 ? 0 : sectionIndex - 1;
        int totalLength = totalLengthBase;
        progress = crcValues[0] != signatureA ? blockProgress * 16384 : headerOffsets[0];
        progress += crcValues[1] == signatureB ? headerOffsets[1] : 0;
        if (crcValues.length > 2) {
            totalLength += 461824;
            progress += crcValues[2] == signatureC ? 461824 : sectionProgress * 16384;
        }

        Log.e(TAG, "  refreshProgress  Total length = " + totalLength + ", current progress = " + progress);
        callback.onProgress(totalLength, progress);
        // Added only after the callback, and the next call recomputes progress from the start.
        progress += nextLength;
    }

    /**
     * 11 bytes in little-endian order: 0xa5, 0x42, the area byte, a 4-byte offset and a 4-byte
     * length.
     */
    private byte[] buildTransferCommand(byte pos, int offset, int len) {
        commandBuffer = ByteBuffer.allocate(0x0b);
        commandBuffer.order(ByteOrder.LITTLE_ENDIAN);
        commandBuffer.put((byte) 0xa5);
        commandBuffer.put((byte) 0x42);
        commandBuffer.put(pos);
        commandBuffer.putInt(offset);
        commandBuffer.putInt(len);
        byte[] result = commandBuffer.array();
        return result;
    }

    public int[] getCommandIds() {
        return new int[]{
                0x42,
                0x41
        };
    }

    /**
     * When the device reported three signatures all three must match; otherwise only the first two
     * must.
     */
    public boolean hasAllFontSections() {
        return crcValues.length > 2 ? hasThreeSections(3) : hasFirstTwoSections();
    }

    private boolean hasFirstTwoSections() {
        return signatureA == crcValues[0] &&
                signatureB == crcValues[1];
    }

    private boolean hasThreeSections(int sectionCount) {
        return signatureA == crcValues[0] &&
                signatureB == crcValues[1] &&
                signatureC == crcValues[2];
    }

    /**
     * 14 bytes in little-endian order: 0xa5, 0x40, start offset, byte length and block size. The
     * reply is parsed as one CRC per block, so (0, 131072, 16384) yields 8.
     */
    public byte[] buildRangeCommand(int offset, int length, int unit) {
        commandBuffer = ByteBuffer.allocate(14);
        commandBuffer.order(ByteOrder.LITTLE_ENDIAN);
        commandBuffer.put((byte) 0xa5);
        commandBuffer.put((byte) 0x40);
        commandBuffer.putInt(offset);
        commandBuffer.putInt(length);
        commandBuffer.putInt(unit);
        byte[] result = commandBuffer.array();
        return result;
    }

    /**
     * Sends only the first mismatched block of the 29; later ones are handled in the next round.
     * If none mismatch, the signatures are read again. A block other than the last one sent
     * starts its round count afresh.
     */
    private void sendMismatchedBlock() {
        int previous = sectionIndex;
        for (sectionIndex = 0; sectionIndex < blockCrcs.length; sectionIndex++) {
            if (blockCrcs[sectionIndex] != gbkBinCrcs[sectionIndex]) {
                // previous is one past the block sent in the last round, so it equals sectionIndex
                // + 1 only when the same block is resent. For example, sending block 3 last time
                // leaves previous at 4.
                if (sectionIndex + 1 != previous) {
                    blockRetry = 0;
                }
                ((Buffer) fontBuffer).position(sectionIndex * blockSize);
                byte[] data = null;
                if (fontBuffer.remaining() > blockSize) {
                    data = new byte[blockSize];
                } else {
                    data = new byte[fontBuffer.remaining()];
                }
                fontBuffer.get(data, 0, data.length);
                frameBuffer = ByteBuffer.wrap(data);
                byte[] cmd;
                // Block 28 is the partial last one, 461824 - 28 * 16384 = 3072 bytes.
                if (sectionIndex == (blockCrcs.length - 1)) {
                    cmd = buildTransferCommand(indexArea, sectionIndex * blockSize, 3072);
                } else {
                    cmd = buildTransferCommand(indexArea, sectionIndex * blockSize, blockSize);
                }
                Log.e(TAG, " current  offset is " + sectionIndex);
                sendPacketDefault(cmd);
                scheduleTimeout();
                state = 10;
                // Left one past the sent block, for reportProgress and for the resend check in the
                // next round.
                sectionIndex++;
                return;
            }
        }
        sendVerifyCommand();
    }
    private void checkFontCrcs() {
        blockIndex = 0;
        // Sends only the first mismatched block among the 15, leaving blockIndex one past it. When
        // all match, the signatures are read again.
        while (blockIndex < 15) {
            ((Buffer) fontBuffer).position(blockIndex * blockSize);
            byte[] block;
            if (fontBuffer.remaining() > blockSize) {
                block = new byte[blockSize];
            } else {
                block = new byte[fontBuffer.remaining()];
            }
            fontBuffer.get(block);
            frameBuffer = ByteBuffer.wrap(block);
            Log.e(TAG, "doCheckFontCrc m_i = " + blockIndex + ", " + crcResults[blockIndex] + ", " + fontCrcs[blockIndex]);
            if (crcResults[blockIndex] != fontCrcs[blockIndex]) {
                byte[] cmd;
                // Blocks 0 to 13 are full, and block 14 holds 243648 - 14 * 16384 = 14272 bytes.
                if (blockIndex < 14) {
                    cmd = buildTransferCommand(indexArea, blockIndex * blockSize, blockSize);
                } else {
                    cmd = buildTransferCommand(indexArea, blockIndex * blockSize, 14272);
                }
                sendPacketDefault(cmd);
                scheduleTimeout();
                state = 10;
                blockIndex++;
                return;
            }
            blockIndex++;
        }
        sendVerifyCommand();
    }
    /**
     * Stops the timeout looper once the event counts as finished, then forwards the event as
     * usual.
     */
    @Override
    public void dispatchEvent(int deviceType, int eventSource, int eventType, Object... params) {
        if (ResponseCodes.isFinished(deviceType) && handler != null) {
            handler.quit();
        }
        super.dispatchEvent(deviceType, eventSource, eventType, params);
    }

    @Override
    public long getTimeout() {
        // 300 * 1000 * 10 = 3,000,000 ms, or 50 minutes, well above the 60 s per-step timeout kept
        // here.
        return 300 * 1000 * 10;
    }

    /**
     * Removes any pending run before posting, so each send restarts the 60 s wait from zero.
     */
    private void scheduleTimeout() {
        this.cancelTimeout();
        handler.postDelayed(this.timeoutTask, (long) this.timeoutMs);
    }

    private void cancelTimeout() {
        handler.removeCallbacks(this.timeoutTask);
    }
}
