/*
 * Produces lowercase hex MD5 digests of UTF-8 text, optionally salted by appending the secret in
 * braces.
 */
package com.lenovo.pushservice.util;

import java.security.MessageDigest;

public class LPMD5Util
{
	private static char[] toHexChars(byte[] b)
	{
		char[] hexChars = { 
				'0', '1', '2', '3', 
				'4', '5', '6', '7', 
				'8', '9', 'a', 'b', 
				'c', 'd', 'e', 'f' };
		
		int l = b.length;
		char[] out = new char[l << 1];
		
		int i = 0;
		int j = 0;
		for (;i < l; i++) 
		{
			// Masking before the unsigned shift keeps negative bytes in 0..15; 0xA5 yields
			// 'a','5', so a 16-byte digest becomes 32 chars.
			out[(j++)] = hexChars[((b[i] & 0xF0) >>> 4)];
			out[(j++)] = hexChars[(b[i] & 0xF)];
		}
		return out;
	}
	
	public final static String encode(String input)
	{
		return encode(input, null);
	}
	
	public final static String encode(String input, Object secret)
	{
		String salted;
		// A null or blank secret hashes the input alone; input "abc" with secret 7 hashes
		// "abc{7}".
		if (secret == null || "".equals(secret.toString().trim())) 
		{
			salted = input;
		} 
		else 
		{
			salted = input + "{" + secret.toString() + "}";
		}
		// If hashing throws, the unhashed input is returned.
		String hash = input;
		
		try 
		{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] digest = messageDigest.digest(salted.getBytes("UTF-8"));
			hash = new String(toHexChars(digest));
		}
		catch (Exception e) {}
		return hash;
	}
}
