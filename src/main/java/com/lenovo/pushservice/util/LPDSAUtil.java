/*
 * Signs and verifies data with SHA1withDSA; the private key is PKCS#8, the public key X.509, both
 * Base64 text.
 */
package com.lenovo.pushservice.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * DSA signatures; keys and signatures are Base64 text.
 */
public class LPDSAUtil {
	public static String sign(byte[] data, String privateKey) throws Exception {
		Signature signature = Signature.getInstance("SHA1withDSA");
		signature.initSign(KeyFactory.getInstance("DSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
		signature.update(data);
		// NO_WRAP keeps the Base64 signature on one line with no line breaks.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
		Signature signature = Signature.getInstance("SHA1withDSA");
		signature.initVerify(KeyFactory.getInstance("DSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
		signature.update(data);
		// A signature that does not match gives false; a bad key, or badly formed Base64 or
		// signature, throws instead.
		return signature.verify(Base64.decode(sign, Base64.DEFAULT));
	}
}
