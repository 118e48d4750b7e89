/*
 * Packs values into a fixed-size byte array at bit granularity and reads them back with the same
 * layout. A single cursor, bitPos, counts bits from the start of the array. Bit writes fill each
 * byte from its least significant bit. Byte, short and int writes first round the cursor up to the
 * next byte, and multi-byte values are stored little-endian. Reads move the same cursor in the
 * same way, so data from wrap must be read in the order the fields were written.
 */
package com.yf.lib.bluetooth.util;

import java.nio.BufferOverflowException;
import java.util.Arrays;

/**
 * Buffer that writes and reads values bit by bit (low bits first) or at byte boundaries (little-endian).
 */
public final class BitBuffer {

    private final int byteSize;
    private final int bitSize;
    private final byte[] buffer;
    /**
     * Shared by every put, write and read call; it only moves forward, and it may equal bitSize
     * when every bit has been used.
     */
    private int bitPos;

    /**
     * Rejects zero or negative sizes. The new array starts all zero, which putBits relies on
     * because it ORs bits in.
     */
    public static BitBuffer allocate(final int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException();
        }
        return new BitBuffer(capacity);
    }

    /**
     * Returns null, not a buffer, for a null or empty array. Otherwise the given array is used
     * directly, so later writes change the caller's array.
     */
    public static BitBuffer wrap(final byte[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        return new BitBuffer(array);
    }

    protected BitBuffer(final int byteSize) {
        this.byteSize = byteSize;
        this.bitSize = this.byteSize * Byte.SIZE;
        this.buffer = new byte[byteSize];
        this.bitPos = 0;
    }

    protected BitBuffer(final byte[] source) {
        this.byteSize = source.length;
        this.bitSize = this.byteSize * Byte.SIZE;
        this.buffer = source;
        this.bitPos = 0;
    }

    private void checkOverflow() {
        // A position exactly at bitSize passes, because the buffer is then full but not overrun.
        if (bitPos <= bitSize) {
            return;
        }
        throw new BufferOverflowException();
    }

    private int reserveBits(final int amount) {
        // The position before advancing is returned; it is where the caller starts writing.
        final int result = bitPos;
        bitPos += amount;
        checkOverflow();
        return result;
    }

    // aligns the position to the next byte boundary, then reserves whole bytes
    private int reserveBytes(final int amount) {
        int result = bitPos;
        if (result % Byte.SIZE != 0) {
            // Rounds up to a multiple of 8, e.g. bitPos 13 gives (13 + 8) & ~7 = 16, skipping the
            // 3 unused bits of the partial byte.
            result = (result + Byte.SIZE) & (~(Byte.SIZE - 1));
            bitPos = result;
        }
        // The aligned bit position becomes the byte index returned to the caller, and the cursor
        // then moves past amount whole bytes.
        result /= Byte.SIZE;
        bitPos += amount * Byte.SIZE;
        checkOverflow();
        return result;
    }

    public BitBuffer putBit(final byte value) {
        return putBits(1, value);
    }

    public BitBuffer putBits(final int bits, final int value) {
        // Limited to 31 bits so the mask (1 << bits) - 1 stays correct; with 32 the shift would
        // wrap to 1 and give a mask of 0.
        if (bits < 0 || bits > Integer.SIZE - 1) {
            throw new IllegalArgumentException();
        }
        if (bits == 0) {
            return this;
        }
        final int startBitPos = reserveBits(bits);
        int bytePos = startBitPos >> 3;
        int bitOffset = startBitPos % Byte.SIZE;
        // Fast path when the value fits in the rest of the current byte. Bits are ORed in, so the
        // target bits must still be zero.
        if (bits <= Byte.SIZE - bitOffset) {
            buffer[bytePos] |= (byte) ((value & ((1 << bits) - 1)) << bitOffset);
        }
        else {
            // Spans bytes: at bitPos 6, writing 4 bits of 0b1011 puts the low 2 bits (0b11) into
            // bits 6-7 of byte 0, then the next 2 bits (0b10) into bits 0-1 of byte 1.
            int writeBitCount = 0;
            int bitCount = bits;
            while (bitCount > 0) {
                int remainingBitCapacity = Byte.SIZE - bitOffset;
                writeBitCount = Math.min(bitCount, remainingBitCapacity);
                int bitMask = (1 << writeBitCount) - 1;
                // bits - bitCount is the number of low bits of value already written, so each pass
                // takes the next slice up.
                int valueSlice = (value >> (bits - bitCount)) & bitMask;
                buffer[bytePos] |= (byte) (valueSlice << bitOffset);
                bitCount = bitCount - writeBitCount;
                ++bytePos;
                // Every byte after the first is filled from its bit 0.
                bitOffset = 0;
            }
        }
        return this;
    }

    public BitBuffer writeByte(final byte value) {
        // Byte-aligned writes assign rather than OR, so they replace whatever the byte held.
        buffer[reserveBytes(1)] = value;
        return this;
    }

    public BitBuffer writeBytes(final byte[] values) {
        final int bytePos = reserveBytes(values.length);
        System.arraycopy(values, 0, buffer, bytePos, values.length);
        return this;
    }

    public BitBuffer writeShort(final short value) {
        final int bytePos = reserveBytes(Short.BYTES);
        buffer[bytePos] = (byte) value;
        // Little-endian: 0x1234 is stored as 0x34 then 0x12.
        buffer[bytePos + 1] = (byte) (value >> Byte.SIZE);
        return this;
    }

    public BitBuffer writeInt(final int value) {
        final int bytePos = reserveBytes(Integer.BYTES);
        buffer[bytePos] = (byte) value;
        buffer[bytePos + 1] = (byte) (value >> Byte.SIZE);
        buffer[bytePos + 2] = (byte) (value >> ((Byte.SIZE) << 1));
        buffer[bytePos + 3] = (byte) (value >> ((Byte.SIZE) * 3));
        return this;
    }

    public byte[] toByteArray() {
        int length = bitPos;
        // Rounds the used bits up to whole bytes: 13 bits give (13 + 8) / 8 = 2 bytes, keeping the
        // trailing partial byte.
        if (length % Byte.SIZE != 0) {
            length += Byte.SIZE;
        }
        length /= Byte.SIZE;
        return Arrays.copyOf(buffer, length);
    }

    private int consumeBits(final int amount) {
        // Same as reserveBits but for reading, checked against the same bitSize.
        final int result = bitPos;
        bitPos += amount;
        checkOverflow();
        return result;
    }

    // aligns the position to the next byte boundary, then consumes whole bytes
    private int consumeBytes(final int amount) {
        int result = bitPos;
        // Same alignment as reserveBytes, so a field written after partial bits is read back from
        // the same byte.
        if (result % Byte.SIZE != 0) {
            result = (result + Byte.SIZE) & (~(Byte.SIZE - 1));
            bitPos = result;
        }
        result /= Byte.SIZE;
        bitPos += amount * Byte.SIZE;
        checkOverflow();
        return result;
    }

    public byte readBit() {
        return (byte) readBits(1);
    }

    public int readBits(final int bits) {
        if (bits < 0 || bits > Integer.SIZE - 1) {
            throw new IllegalArgumentException();
        }
        if (bits == 0) {
            return 0;
        }
        final int startBitPos = consumeBits(bits);
        int bytePos = startBitPos >> 3;
        int bitOffset = startBitPos % Byte.SIZE;
        if (bits <= Byte.SIZE - bitOffset) {
            // & 0xFF keeps the byte unsigned so the right shift brings in no sign bits.
            int length = (buffer[bytePos] & 0xFF) >> bitOffset;
            int mask = (1 << bits) - 1;
            length = length & mask;
            return length;
        }
        else {
            int result = 0;
            int readBitCount = 0;
            int bitCount = bits;
            while (bitCount > 0) {
                int remainingBitCapacity = Byte.SIZE - bitOffset;
                readBitCount = Math.min(bitCount, remainingBitCapacity);
                int length = (buffer[bytePos] & 0xFF) >> bitOffset;
                int mask = (1 << readBitCount) - 1;
                length = length & mask;
                // Each slice is placed above the bits already read, rebuilding the value in the
                // same order putBits split it.
                result += (length << (bits - bitCount));
                bitCount = bitCount - readBitCount;
                ++bytePos;
                bitOffset = 0;
            }
            return result;
        }
    }

    public byte readByte() {
        return buffer[consumeBytes(1)];
    }

    public void readBytes(final byte[] values) {
        final int bytePos = consumeBytes(values.length);
        System.arraycopy(buffer, bytePos, values, 0, values.length);
    }

    public short readShort() {
        final int bytePos = consumeBytes(Short.BYTES);
        // The low byte is masked to stay unsigned. The high byte may sign-extend, but the cast to
        // short drops those upper bits.
        return (short) ((buffer[bytePos] & 0xFF) | (buffer[bytePos + 1] << Byte.SIZE));
    }

}
