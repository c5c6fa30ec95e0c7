package com.lenovo.music.localsource.common;

import java.util.HashMap;

import java.util.Map;

public class TableUriMapper {

	private static Map<String, Integer> tableCodes = null;

	static {
		tableCodes = new HashMap<>();
		tableCodes.put("album", 1);
		tableCodes.put("artist", 2);
        tableCodes.put("artist_info", 3);
        tableCodes.put("distinguish", 4);
        tableCodes.put("download", 5);
        tableCodes.put("music", 6);
        tableCodes.put("playlist", 7);
        tableCodes.put("queue", 8);
        tableCodes.put("recently", 9);
	}

	/**
	 * Builds a code of the form "1_1_<table code>", so "music" gives "1_1_6". Any name missing
	 * from the map, including null, returns null instead of a code.
	 */
	public static String toUriCode(String tableName) {

		String uriCodePrefix = String.valueOf(1) + "_"
				+ String.valueOf(1) + "_";

		if (tableCodes.containsKey(tableName)) {
			uriCodePrefix += String.valueOf(tableCodes.get(tableName));
		} else {
			uriCodePrefix = null;
		}

		return uriCodePrefix;
	}
}
