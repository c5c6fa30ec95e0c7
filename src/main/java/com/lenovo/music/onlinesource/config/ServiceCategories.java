/*
 * Maps category names to fixed numeric ids and turns a name into a key string. It also holds two
 * global flags, both true by default.
 */
package com.lenovo.music.onlinesource.config;

import java.util.Map;

public class ServiceCategories {

	private static Map<String, Integer> categoryIds = null;
	public static boolean syncEnabled = true;
	public static boolean cacheEnabled = true;
	
	static {
		categoryIds = new java.util.HashMap<String, Integer>();
		categoryIds.put("album", 1);
		categoryIds.put("artist", 2);
		categoryIds.put("musicservice", 3);
		categoryIds.put("focus", 4);
		categoryIds.put("fresh", 5);
		categoryIds.put("music", 6);
		categoryIds.put("playlist", 7);
		categoryIds.put("radio", 8);
		categoryIds.put("topic", 9);
		categoryIds.put("toplist", 10);		
	}
	
	/**
	 * Builds a key of three numbers joined by underscores, or null for an unknown category.
	 */
	public static String getCategoryKey(String category) {
		// The first two parts are always 1, so "radio" gives "1_1_8". A null or unlisted name,
		// including one in another letter case, gives null.
		String key = "" + 1;
		key += ("_" + 1 + "_");
		if(categoryIds.containsKey(category))
			key += categoryIds.get(category);
		else
			key = null;
		return key;
		
	}
}
