/*
 * Ordered key/value list for request parameters. It is kept as two parallel lists that always grow
 * together, so index i in one list matches index i in the other.
 */
package com.lenovo.music.onlinesource.leserver;

import java.util.ArrayList;

public class RequestParams {
	private ArrayList<String> keys = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();

	/**
	 * Silently skips null or empty keys and values; for example, add("uid", "") adds nothing.
	 */
	public void add(String key, String value) {
		if (key != null && key.length() > 0 && value != null && value.length() > 0) {
			keys.add(key);
			values.add(value);
		}
	}
	/**
	 * Adds without any checks, even for a null key.
	 */
	public void add(String key, long value) {
		keys.add(key);
		values.add(String.valueOf(value));
	}
	
	private int indexOf(String key){
		if(keys.contains(key)) return keys.indexOf(key);
		else return -1;
	}
	/**
	 * Returns "" rather than null for an out-of-range index.
	 */
	public String getKey(int location){
		if(location >= 0 && location < keys.size())
			return keys.get(location);
		else
			return "";
	}
	
	/**
	 * Returns the value for the first matching key, so later values under a duplicated key can be
	 * reached only through getValueAt.
	 */
	public String getValue(String key){
		int index = indexOf(key);
		if(index >= 0 && index < keys.size())
			return values.get(index);
		else
			return null;
	}
	
	public String getValueAt(int location){
		if(location >= 0 && location < keys.size()){
			return values.get(location);
		}else
			return null;
	}
	
	public int size(){
		return keys.size();
	}
}
