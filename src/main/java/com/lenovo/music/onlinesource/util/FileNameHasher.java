/*
 * Hashes text to 32 lowercase hex characters: MD5 over its UTF-8 bytes, with null hashed as the
 * empty string. If MD5 or UTF-8 is unavailable, the decimal String.hashCode is returned instead,
 * and that may begin with '-'.
 */
package com.lenovo.music.onlinesource.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns any text (names, paths, keys) into a file-name-safe MD5 hex string.
 */
public class FileNameHasher {

    public static String hash(String text) {
        if (text == null) {
            text = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // For byte 0xA3 the shift and mask give 0xa and then 3, so the pair written is
                // "a3".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(text.hashCode());
        }
    }
}
