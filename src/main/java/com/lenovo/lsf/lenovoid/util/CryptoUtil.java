package com.lenovo.lsf.lenovoid.util;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * Hides the device id that the third-party login page receives: a SHA-256 digest, Base64 (URL
 * safe, no padding).
 */
public class CryptoUtil {

    public static String encrypt(String text) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(text.getBytes("UTF-8"));
        return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
