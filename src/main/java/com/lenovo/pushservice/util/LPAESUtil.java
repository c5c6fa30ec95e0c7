package com.lenovo.pushservice.util;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM of the stored settings: the key is Base64 text; the stored text is Base64 of a fresh
 * random 12-byte IV followed by the cipher text with its 128-bit tag, so a changed text fails.
 */
public class LPAESUtil {
	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	public static String encrypt(String value, String key) throws Exception {
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		byte[] text = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(value.getBytes("UTF-8"));
		byte[] out = Arrays.copyOf(iv, iv.length + text.length);
		System.arraycopy(text, 0, out, iv.length, text.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String value, String key) throws Exception {
		byte[] in = Base64.decode(value, Base64.DEFAULT);
		return new String(cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 12)).doFinal(in, 12, in.length - 12), "UTF-8");
	}
}
