/*
 * Holds a notification's type, title and content, with null texts taken as empty, and encodes them
 * as the payload of command 0x79, with title and content each cut to a UTF-8 byte limit.
 */
package com.yf.lib.bluetooth.model.data;

import com.yf.lib.crypto.ByteUtil;

import java.nio.charset.StandardCharsets;

/**
 * A phone notification as the watch shows it; getData() is the payload of command 0x79.
 */
public class NotificationMessage {

    /**
     * At most 32 title bytes, so the length written to byte 1 is never more than 32.
     */
    private static final int MAX_TITLE = 32;
    private static final int MAX_CONTENT = 180;

    private final int type;
    private final String title;
    private final String content;

    public NotificationMessage(int type, String title, String content) {
        this.type = type;
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /** [type][title length][title UTF-8][content UTF-8], each text cut to whole characters. */
    public byte[] getData() {
        // Cut on a character boundary: a 40-byte title keeps at most 32 bytes. With up to 180
        // content bytes, the payload is at most 2 + 32 + 180 = 214 bytes.
        byte[] t = ByteUtil.truncateToByteLength(title, MAX_TITLE, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
        byte[] c = ByteUtil.truncateToByteLength(content, MAX_CONTENT, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[2 + t.length + c.length];
        // The cast sends only the low 8 bits of the type.
        data[0] = (byte) type;
        data[1] = (byte) t.length;
        System.arraycopy(t, 0, data, 2, t.length);
        // No content length is written; the content runs to the end of the payload.
        System.arraycopy(c, 0, data, 2 + t.length, c.length);
        return data;
    }
}
