package com.yf.lib.util;

import java.util.UUID;

/**
 * Record ids: a random UUID as 32 hex digits (16 bytes).
 */
public class UuidUtil {

    public static String createUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
