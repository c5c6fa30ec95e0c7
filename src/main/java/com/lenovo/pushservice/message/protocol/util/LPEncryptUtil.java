/*
 * Computes MD5 digests of a file, a string or a byte array and returns them as lower-case hex. The
 * file and string forms hash their input, then hand the 16-byte digest to the byte-array form,
 * which only formats it.
 */
package com.lenovo.pushservice.message.protocol.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LPEncryptUtil {
    public static String md5(File file) {
        FileInputStream fis = null;
        String md5 = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            MessageDigest md = MessageDigest.getInstance("MD5");
            int length;
            // Only the `length` bytes actually read are hashed, so a short last chunk does not add
            // stale bytes left in the buffer from the chunk before.
            while ((length = fis.read(buffer)) != -1)
                md.update(buffer, 0, length);
            byte[] b = md.digest();
            md5 = LPEncryptUtil.md5(b);
        } catch (Exception e) {
            // Any failure, such as a missing file or a read error, leaves md5 null. Callers get
            // null instead of an exception.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }

    public static String md5(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The string is encoded with the platform default charset before hashing, so the same
            // text yields the same digest only under the same charset.
            md.update(data.getBytes());
            return md5(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5(byte[] bytes) {
        // 把数组每一字节（一个字节占八位）换成16进制连成md5字符串
        StringBuffer sbuf = new StringBuffer("");
        for (int t = 0, length = bytes.length; t < length; t++) {
            int v = bytes[t];
            // Turns a signed byte into 0..255; for example, -1 becomes 255 and prints as "ff".
            // Values under 16 get a leading "0" so each byte is two digits (10 -> "0a"), which
            // gives 32 characters for an MD5 digest.
            v = v < 0 ? 256 + v : v;
            if (v < 16)
                sbuf.append("0");
            sbuf.append(Integer.toHexString(v));
        }
        return sbuf.toString();
    }
}
