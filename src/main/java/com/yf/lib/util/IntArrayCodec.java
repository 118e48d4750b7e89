package com.yf.lib.util;

/**
 * The int lists stored as Arrays.toString text ("[1, 2, 3]").
 */
public class IntArrayCodec {

    /** int[0] for null, empty or "[]". */
    public static int[] decode(String text) {
        return ParseUtil.toIntArray(text);
    }
}
