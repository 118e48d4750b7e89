package com.yf.lib.util;

/**
 * Parses the "[a, b, ...]" text of Arrays.toString back into numbers.
 */
public class ParseUtil {

    /** int[0] for null, empty or "[]"; parts that are not numbers are skipped. */
    public static int[] toIntArray(String text) {
        if (text == null) {
            return new int[0];
        }
        String body = text.trim();
        if (body.startsWith("[")) {
            body = body.substring(1);
        }
        if (body.endsWith("]")) {
            body = body.substring(0, body.length() - 1);
        }
        if (body.trim().isEmpty()) {
            return new int[0];
        }
        String[] parts = body.split(",");
        int[] values = new int[parts.length];
        int n = 0;
        for (String part : parts) {
            try {
                values[n++] = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                n--;
            }
        }
        return n == values.length ? values : java.util.Arrays.copyOf(values, n);
    }
}
