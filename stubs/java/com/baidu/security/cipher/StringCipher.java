/*
 * Stand-in for the vendor's string cipher (com.baidu.security.cipher.StringCipher), a native
 * library no registry serves. Plain: the text is XORed with the key's bytes and Base64 encoded,
 * and decrypt reverses it, so what the log writes it reads back.
 */
package com.baidu.security.cipher;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class StringCipher {

    public static String encrypt(String key, String text) {
        return Base64.encodeToString(xor(key, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) {
        return new String(xor(key, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] xor(String key, byte[] data) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
