/*
 * Turns a string into a signature: the MD5 digest of its UTF-8 bytes, written as 32 lower-case hex
 * digits.
 */
package com.yf.smart.weloopx.core.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a request's parameter string: the lower-case hex MD5 of its UTF-8 bytes.
 */
public class RequestSigner {

    public String sign(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF makes each byte 0..255 before formatting, so byte -1 becomes
                // "ff" and byte 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
