package com.lenovo.pushservice.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the stored settings: the key is Base64 text, the cipher text is Base64 too.
 */
public class LPAESUtil {
	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"));
		return cipher;
	}

	public static String encrypt(String value, String key) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String value, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(value, Base64.DEFAULT)), "UTF-8");
	}
}
