package com.yf.lib.sport.entities;

/**
 * One fixed-size block of a packed sport record.
 */
public class BlockEntity {

    private byte[] block;

    public byte[] getBlock() {
        return block;
    }

    public void setBlock(byte[] block) {
        this.block = block;
    }
}
