/*
 * Byte and string helpers: truncating text to a byte budget in a given charset, splitting arrays
 * into fixed-size chunks, converting between bytes and upper-case hex, pulling digit runs out of
 * text, reading an app asset fully into memory and formatting a 12-digit MAC address. The methods
 * share no state apart from HEX_DIGITS, which the hex encoder uses.
 */
package com.yf.lib.crypto;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ByteUtil {

    /**
     * Indexed by a 4-bit nibble value from 0 to 15.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    /**
     * 按字符串编码方式截取字符串，比如截取出来的汉字不会是半个汉字
     *
     * @param text           源字符串
     * @param truncateLength 目标长度
     * @param charset        编码方式
     * @return 空字符串或截取后的字符串
     */
    public static String truncateToByteLength(final String text, final int truncateLength, final Charset charset) {
        if (TextUtils.isEmpty(text)) { //非空校验
            return "";
        }

        // Binary search over the character count for the longest prefix whose encoded length is
        // within truncateLength. For "ab中" in UTF-8 with limit 3, pivot 2 encodes to 2 bytes so
        // start becomes 2. Then pivot 3 encodes to 5 bytes and equals end, so the loop stops.
        int start = 0;
        int end = text.length();
        int pivot; //中点
        byte[] pivotBytes;
        do {
            pivot = (start + end + 1) / 2;
            pivotBytes = text.substring(0, pivot).getBytes(charset);
            if (pivot == start || pivot == end) { //到达相邻点时退出，pivot==start是因为+1的存在
                break;
            }
            if (pivotBytes.length == truncateLength) { //截取的非常标准
                return text.substring(0, pivot);
            } else if (pivotBytes.length > truncateLength) { //当前长度超出，要到左侧区间判断
                end = pivot;
            } else if (pivotBytes.length < truncateLength) { //当前长度不够，要到右侧区间判断
                start = pivot;
            }
        } while (true);
        // On exit pivot is end with start one below it; if end's prefix is too long, dropping one
        // character returns start's prefix, e.g. "ab" in the example above.
        if (pivotBytes.length > truncateLength) { //超出目标长度，退回一个字符
            return text.substring(0, pivot - 1);
        }
        return text.substring(0, pivot);
    }

    public static List<byte[]> split(byte[] input, int length) {
        // Number of full slices: 10 bytes with length 4 give two 4-byte slices, and the later
        // check adds a 2-byte remainder.
        int sliceSize = input.length / length;
        List<byte[]> result = new ArrayList<>();
        int begin = 0, end = 0;
        for (int i = 0; i < sliceSize; i++) {
            end += length;
            result.add(Arrays.copyOfRange(input, begin, end));
            begin = end;
        }
        if (end < input.length) {
            result.add(Arrays.copyOfRange(input, end, input.length));
        }
        return result;
    }

    public static String bytesToHexRange(byte[] bytes, int off, int len) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // len is an exclusive end index, not a count: off 2 and len 5 encode bytes 2 to 4 into 6
        // characters.
        final char[] hexChars = new char[(len - off) * 2];
        for (int j = off; j < len; j++) {
            // Masked so negative bytes map to 0x80-0xFF; the high nibble is written first.
            int v = bytes[j] & 0xFF;
            hexChars[(j - off) * 2] = HEX_DIGITS[(v >> 4) & 0x0f];
            hexChars[(j - off) * 2 + 1] = HEX_DIGITS[v & 0x0f];
        }
        return new String(hexChars);
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        return bytesToHexRange(bytes, 0, bytes.length);
    }

    public static byte[] hexToBytesRange(String s, int off, int len) {
        // As in bytesToHexRange, len is the end index. Each two characters make one byte, the
        // first giving the high nibble.
        int sl = len - off;
        byte[] data = new byte[sl/2];
        for(int i=0, l=off; l<len; i+=2, l+=2){
            data[i/2] = (byte) ((Character.digit(s.charAt(l), 16) << 4)
                    + Character.digit(s.charAt(l+1), 16));
        }
        return data;
    }

    public static byte[] hexToBytes(String s) {
        return hexToBytesRange(s, 0, s.length());
    }

    public static int[] parseIntegers(String s) {
        if (TextUtils.isEmpty(s)) {
            return new int[0];
        }
        // Each run of decimal digits becomes one value, so "v1.20-3" gives [1, 20, 3]; signs are
        // not captured.
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(s);
        List<Integer> r = new ArrayList<>();
        int t;
        while (m.find()) {
            t = Integer.parseInt(m.group());
            r.add(t);
        }
        int[] iVal = new int[r.size()];
        for (int i = 0; i < iVal.length; i++) {
            iVal[i] = r.get(i);
        }
        return iVal;
    }

    public static byte[] readAsset(final Context context, final String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len;
            // Copies in 2048-byte chunks until read reports no more data.
            while ((len = inputStream.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            inputStream.close();
            return bos.toByteArray();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // An I/O failure, such as a missing asset, is printed and yields an empty array rather
        // than null.
        return new byte[0];
    }

    // formats a 12-digit hex MAC address as upper-case pairs separated by ':'
    public static String formatMacAddress(String mac) {
        if (mac == null || mac.length() != 12) {
            return "";
        }
        mac = mac.toUpperCase();
        StringBuilder sb = new StringBuilder();
        // Appends the pairs at 0, 2, ..., 10 with ':' after all but the last, so a1b2c3d4e5f6
        // becomes A1:B2:C3:D4:E5:F6.
        for (int i = 0; i < 12; i+=2) {
            sb.append(mac.substring( i, i+2));
            if (i+2 < 12) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

}
