/*
 * Treats null, whitespace-only text and a trimmed "null" as blank, and rebuilds comma lists
 * without blank entries.
 */
package com.baidu.utils;

public class StringUtils {
	public static boolean isBlank(String input) {
		return (input == null || input.trim().length() == 0 || input.trim()
				.equals("null"));
	}

	public static String trimCommaList(String input) {
		if (isBlank(input)) {
			return "";
		}
		final StringBuilder output = new StringBuilder();
		final String[] array = input.split(",");
		for (String str : array) {
			if (!isBlank(str)) {
				output.append(str.trim()).append(",");
			}
		}
		if (output.length() == 0) {
			return "";
		}
		// Drops the trailing comma, so " a, ,null,b " gives "a,b".
		return output.substring(0, output.length() - 1);
	}
}
