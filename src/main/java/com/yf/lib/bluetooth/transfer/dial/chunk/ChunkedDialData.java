/*
 * Holds the dial image in memory and serves it as numbered 256-byte blocks to the sending
 * transaction. The transaction moves the shared blockIndex with setBlockIndex, then reads the
 * current block, the remaining bytes and the checksums relative to that index.
 */
package com.yf.lib.bluetooth.transfer.dial.chunk;

import com.yf.lib.bluetooth.transfer.device.CommandBuilder;

import java.util.Arrays;

public class ChunkedDialData implements DialSource {
    private byte[] data;
    private int blockIndex;
    private int blockCount;
    private final int headerSize = 16;
    private final int packetSize = 16; // packet size used when sending a block
    private final int blockSize = 256;   // block size used for frames, checksums and progress
    private final int maxBlockSize = 4096;
    private boolean complete;

    public ChunkedDialData(byte[] data) {
        this.data = data;
        this.blockIndex = 0;
        // Rounds up so a short tail still counts as a block: 1000 bytes is 3 full blocks plus 232
        // bytes, so blockCount is 4.
        this.blockCount = data.length / blockSize;
        if (data.length % blockSize > 0) {
            blockCount++;
        }
        complete = false;
    }

    @Override
    public int getRemainingBytes() {
        // Counts the bytes from the start of the current block to the end: for 1000 bytes at
        // blockIndex 3 this is 1000 - 768 = 232.
        return data.length - (blockIndex * getBlockSize());
    }

    @Override
    public short getChecksum() {
        return CommandBuilder.checksum(data, data.length, (short) 0xFFFF);
    }

    @Override
    public short getBlockChecksum() {
        // At block 0 nothing precedes the block, so the seed 0xFFFF is returned as is; otherwise
        // the checksum covers every byte before the current block.
        if (blockIndex == 0) {
            return (short) 0xFFFF;
        } else {
            return CommandBuilder.checksum(data, blockIndex * getBlockSize(), (short) 0xFFFF);
        }
    }

    @Override
    public int getTotalSize() {
        return data.length;
    }

    @Override
    public byte[] getCurrentBlock() {
        int startOffset = blockIndex * getBlockSize();
        // The last block is cut short: at index 3 of 1000 bytes it copies bytes 768 to 1000, which
        // is 232 bytes.
        int length = data.length - startOffset < getBlockSize() ? (data.length - startOffset) : getBlockSize();
        return Arrays.copyOfRange(data, startOffset, startOffset + length);
    }

    @Override
    public int getBlockCount() {
        return blockCount;
    }

    @Override
    public int getBlockIndex() {
        return blockIndex;
    }

    @Override
    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    @Override
    public void setBlockIndex(int blockIndex) {
        this.blockIndex = blockIndex;
    }

    @Override
    public int getMaxBlockSize() { return maxBlockSize; }

    @Override
    public int getBlockSize() { return blockSize; }

    @Override
    public int getPacketSize() { return packetSize; }

}
