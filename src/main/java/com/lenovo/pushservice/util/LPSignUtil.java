/*
 * Builds a canonical query string from a parameter map and signs or verifies it with MD5 or DSA.
 */
package com.lenovo.pushservice.util;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class LPSignUtil
{
	public static String generateStringToSign(Map map, String secret)
	{
		String stringToSign = "";
		
		if ((map == null) || (map.size() <= 0)) 
		{
			return stringToSign;
		}
		
		// TreeMap sorts the keys, which must be Strings, so the output does not depend on the
		// caller's map order.
		TreeMap treeMap = new TreeMap();
		treeMap.putAll(map);
		try 
		{
			Iterator iterator = treeMap.keySet().iterator();
			while (iterator.hasNext()) 
			{
				String key = (String)iterator.next();
				stringToSign = stringToSign + key + "=" + URLEncoder.encode(treeMap.get(key).toString(),"UTF-8");
				stringToSign = stringToSign + "&";
			}
			stringToSign = stringToSign.substring(0, stringToSign.length() - 1);
			// URLEncoder writes spaces as '+' and a literal plus as %2B, so only spaces become
			// %20; {b="x y", a=1} with secret "s" gives "a=1&b=x%20ys".
			stringToSign = stringToSign.replaceAll("\\+", "%20");
			if (!TextUtils.isEmpty(secret)){
				stringToSign = stringToSign + secret;
			}
		} catch (Exception e) {
			// A null value or an encoding failure yields an empty string, which signByDSA and
			// signByMD5 treat as nothing to sign.
			e.printStackTrace();
			stringToSign = "";
		}
		return stringToSign;
	}
	
	public static String signByDSA(Map map, String privateKey)
	{
		String sign = "";
		// The DSA forms pass no secret, so signer and verifier build the same unsalted string.
		String stringToSign = generateStringToSign(map, null);
		if (!TextUtils.isEmpty(stringToSign)) 
		{
			try 
			{
				sign = LPDSAUtil.sign(stringToSign.getBytes("UTF-8"), privateKey);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return sign;
	}
	
	public static String signByMD5(Map map, String secret)
	{
		String sign = "";
		String stringToSign = generateStringToSign(map, secret);
		if (!TextUtils.isEmpty(stringToSign)) 
		{
			sign = LPMD5Util.encode(stringToSign);
		}
		return sign;
	}
	
	public static boolean verifySignByDSA(Map map, String publicKey, String sign) 
	{
		boolean ret = false;
		
		if ((map == null) || (map.size() <= 0) || (TextUtils.isEmpty(publicKey))) 
		{
			return ret;
		}
		
		String stringToSign = generateStringToSign(map, null);
		try 
		{
			ret = LPDSAUtil.verify(stringToSign.getBytes("UTF-8"), publicKey, sign);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
