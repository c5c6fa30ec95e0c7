package com.lenovo.pushservice.util;

import android.text.TextUtils;

public class LPStringUtil {
	/** 0 for empty or unparsable text. */
	public static long toLong(String s) {
		try {
			return TextUtils.isEmpty(s) ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 0 for empty or unparsable text. */
	public static int toInt(String s) {
		try {
			return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The default for empty text; otherwise true only for "true" in any case. */
	public static boolean toBoolean(String s, boolean def) {
		return TextUtils.isEmpty(s) ? def : Boolean.parseBoolean(s.trim());
	}

	/** Null and empty count as equal. */
	public static boolean equalsString(String a, String b) {
		if (TextUtils.isEmpty(a)) {
			return TextUtils.isEmpty(b);
		}
		return a.equals(b);
	}

	/** Null sorts first. */
	public static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	/**
	 * Compares dotted versions part by part as numbers, e.g. "2.4.10" > "2.4.7". A missing version
	 * is the lowest; a missing part counts as 0.
	 */
	public static int compareVersion(String a, String b) {
		if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
			return TextUtils.isEmpty(a) ? (TextUtils.isEmpty(b) ? 0 : -1) : 1;
		}
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long va = i < pa.length ? toLong(pa[i]) : 0;
			long vb = i < pb.length ? toLong(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}
}
