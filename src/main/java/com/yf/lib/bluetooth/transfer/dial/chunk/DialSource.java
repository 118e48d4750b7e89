package com.yf.lib.bluetooth.transfer.dial.chunk;

/**
 * A watch face's bytes as SendDialTransaction sends them: blocks of getBlockSize() bytes in
 * packets of getPacketSize(), resumed from the start of a getMaxBlockSize() section.
 */
public interface DialSource {

    int getRemainingBytes();

    short getChecksum();

    short getBlockChecksum();

    int getTotalSize();

    byte[] getCurrentBlock();

    int getBlockCount();

    int getBlockIndex();

    void setComplete(boolean complete);

    void setBlockIndex(int blockIndex);

    int getMaxBlockSize();

    int getBlockSize();

    int getPacketSize();
}
