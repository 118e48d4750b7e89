/*
 * True only for a non-null list with at least one element.
 */
package com.yf.lib.util;

import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
