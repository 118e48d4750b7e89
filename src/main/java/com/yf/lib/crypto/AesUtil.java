/*
 * Encrypts and decrypts byte arrays with AES in ECB mode without cipher padding, using a text key.
 * Both directions zero-fill the data to a multiple of 16 bytes and turn the key into exactly 16
 * characters before building the key from its bytes. As a result, decrypted output keeps any zero
 * bytes that were added during encryption. Any cryptographic exception is printed and null is
 * returned.
 */
package com.yf.lib.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static byte[] encrypt(final byte[] content, final String key) {
        final byte[] data = padToBlock(content);
        try {
            final String Algorithm = getTransformation(key);
            final String keyNew = padKey(key);
            // getBytes() uses the platform default charset; 16 single-byte characters give a
            // 128-bit AES key.
            final Key deskey = new SecretKeySpec(keyNew.getBytes(), "AES");
            final Cipher c = Cipher.getInstance(Algorithm);
            c.init(Cipher.ENCRYPT_MODE, deskey);
            return c.doFinal(data);
        } catch (final NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (final NoSuchPaddingException ex) {
            ex.printStackTrace();
        } catch (final InvalidKeyException ex) {
            ex.printStackTrace();
        } catch (final IllegalBlockSizeException ex) {
            ex.printStackTrace();
        } catch (final BadPaddingException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static byte[] decrypt(final byte[] content, final String key) {
        // Null or empty input returns null before any cipher work.
        if (content == null || content.length < 1) {
            return null;
        }
        try {
            final String Algorithm = getTransformation(key);
            final byte[] data = padToBlock(content);
            final String keyNew = padKey(key);
            final Key deskey = new SecretKeySpec(keyNew.getBytes(), "AES");
            final Cipher c = Cipher.getInstance(Algorithm);
            c.init(Cipher.DECRYPT_MODE, deskey);
            return c.doFinal(data);
        }
        catch (final NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        catch (final NoSuchPaddingException ex) {
            ex.printStackTrace();
        }
        catch (final InvalidKeyException ex) {
            ex.printStackTrace();
        }
        catch (final IllegalBlockSizeException ex) {
            ex.printStackTrace();
        }
        catch (final BadPaddingException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // zero-pads the data up to a multiple of the 16-byte AES block size
    private static byte[] padToBlock(final byte[] input) {
        int len = input.length;
        if(len % 16 == 0){
            return input;
        }
        // Rounds up to the next block: 20 bytes give 20 - 4 + 16 = 32, with the extra 12 bytes
        // left zero.
        int blockLen = len - (len % 16) + 16;
        byte[] blockByte = new byte[blockLen];
        System.arraycopy(input, 0, blockByte, 0, input.length);
        return blockByte;
    }

    // cuts the key to 16 characters or pads it with spaces to 16 characters
    private static String padKey(final String key) {
        if(key.length() > 16){
            return key.substring(0, 16);
        }
        if((key.length() % 16) == 0){
            return key;
        }
        StringBuilder stringBuilder = new StringBuilder(key);
        // A 3-character key gets 13 spaces appended.
        int num = 16 - (key.length() % 16);
        for (int i=0; i<num; i++) {
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }

    /**
     * The key argument is not used, so every call gets the same transformation.
     */
    private static String getTransformation(final String key) {
        return "AES/ECB/NoPadding";
    }
}
