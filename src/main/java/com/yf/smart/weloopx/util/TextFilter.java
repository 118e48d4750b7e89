/*
 * Two static checks on user text: whether a string consists only of characters in one Han range,
 * and whether a single UTF-16 char falls in any of a set of ranges.
 */
package com.yf.smart.weloopx.util;

public class TextFilter {

    /**
     * The + makes an empty string fail; a null argument throws NullPointerException.
     */
    public static boolean isChineseOnly(String userName) {
        String check = "^[\u4e00-\u9fa5]+$";
        return userName.matches(check);
    }

    public static boolean isEmojiChar(char codePoint) {

        // Works on UTF-16 units: a character outside the Basic Multilingual Plane arrives as two
        // surrogates, and each half matches the D800–DFFF range.
        return (codePoint >= 0x2600 && codePoint <= 0x27BF) || codePoint == 0x303D || codePoint == 0x2049 ||
                codePoint == 0x203C
                || codePoint >= 0x2000 && codePoint <= 0x200F
                || codePoint >= 0x2028 && codePoint <= 0x202F
                || codePoint == 0x205F
                || codePoint >= 0x2065 && codePoint <= 0x206F
                || codePoint >= 0x2100 && codePoint <= 0x214F
                || codePoint >= 0x2300 && codePoint <= 0x23FF
                || codePoint >= 0x2B00 && codePoint <= 0x2BFF
                || codePoint >= 0x2900 && codePoint <= 0x297F
                || codePoint >= 0x3200 && codePoint <= 0x32FF
                || (codePoint >= 0xD800 && codePoint <= 0xDFFF)
                || (codePoint >= 0xE000 && codePoint <= 0xF8FF)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || (codePoint >= 0x00010000);
    }
}
