/*
 * Static helpers read and write four private SharedPreferences files: "userdata", "userid",
 * "StNameCache" and "ldsCache". User-data keys are built as name + "#" + key, with "#" +
 * account.name appended when an account with a non-null name is given, so per-account and
 * accountless values are stored separately. Writes use commit, so the returned boolean reflects a
 * synchronous save. Every method catches exceptions and returns false or null instead of throwing.
 */
package com.lenovo.lsf.lenovoid.accountstore;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

public class SharedPrefsStore {

	private static Bundle bundle = new Bundle();

	/**
	 * With account "alice", name "P" and key "nick", the value is stored under "P#nick#alice".
	 * With a null account or a null name it is stored under "P#nick". Returns the commit result,
	 * or false on an exception.
	 */
	public static boolean putUserData(Context c, String name, String key, String infostring, Account account ) {
		SharedPreferences.Editor edit = null;
		boolean flag = false;
		try {
			SharedPreferences sharedPreferences = c.getSharedPreferences("userdata",
					Context.MODE_PRIVATE);
			edit = sharedPreferences.edit();
			if (account!=null&&account.name!=null) {
				if (account.name!=null) {					
					edit.putString(name + "#" + key + "#"+account.name, infostring);
				}		
			}else {				
				edit.putString(name + "#" + key, infostring);
			}	
			
			flag = edit.commit();
		} catch (Exception e){
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Uses the same key scheme as putUserData but writes to the "userid" file.
	 */
	public static boolean putUserIdData(Context c, String name, String key, String infostring, Account account ) {
		SharedPreferences.Editor edit = null;
		boolean flag = false;
		try {
			SharedPreferences sharedPreferences = c.getSharedPreferences("userid",
					Context.MODE_PRIVATE);
			edit = sharedPreferences.edit();		
			if (account!=null&&account.name!=null) {					
				edit.putString(name + "#" + key + "#"+account.name, infostring);
			}else {
				edit.putString(name + "#" + key, infostring);
			}
			
			flag = edit.commit();
		} catch (Exception e){
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Stores the composed key as its own value, and the account is ignored. Returns true when the
	 * key lacks "st" and nothing is written, and also whatever commit reports. It returns false
	 * only when an exception is thrown.
	 */
	public static boolean putStName(Context c, String name, String key, String infostring, Account account ) {
		SharedPreferences.Editor edit = null;
		boolean flag = false;
		try {
			if (key.indexOf("st") >= 0) 
			{
				SharedPreferences sharedPreferences = c.getSharedPreferences("StNameCache",
						Context.MODE_PRIVATE);
				edit = sharedPreferences.edit();
				String stName = name + "#" + key;
				edit.putString(stName, stName);
				edit.commit();
				
			}
			flag = true;
		} catch (Exception e){
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Builds the key exactly as putUserData does, so a value saved with the same name, key and
	 * account is read back. A missing key gives null.
	 */
	public static String getUserData(Context c,String name, String key, Account account) {
		String string = null;
		try {
			String strkey;
			SharedPreferences sharedPreferences = c.getSharedPreferences("userdata",
					Context.MODE_PRIVATE);
			
			if (account!=null&&account.name!=null) {				
				strkey = name + "#" + key + "#"+account.name;	
			}else {
				strkey = name + "#" + key;
			}
			
			if(sharedPreferences.contains(strkey))
			{
				string = sharedPreferences.getString(strkey, null);
			}
		} catch (Exception aE){
			aE.printStackTrace();
		}
		return string;
	}
	
	/**
	 * Entries are keyed by the service id alone. An absent id gives null.
	 */
	public static String getLdsValue(Context c,String serviceid)
	{
		String ret = null;
		try {
			SharedPreferences sharedPreferences = c.getSharedPreferences("ldsCache",
					Context.MODE_PRIVATE);

			if (sharedPreferences.contains(serviceid)) {
				ret = sharedPreferences.getString(serviceid, null);
			}
		} catch (Exception aE){
			aE.printStackTrace();
		}
		return ret;
	}
	
	public static boolean putLdsValue(Context c,String serviceid,String value)
	{
		SharedPreferences.Editor edit = null;
		boolean flag = false;
		try {
			SharedPreferences sharedPreferences = c.getSharedPreferences("ldsCache",
					Context.MODE_PRIVATE);
			edit = sharedPreferences.edit();

			edit.putString(serviceid, value);

			flag = edit.commit();
		} catch (Exception e){
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Removes every key listed by getAll through one editor and commits once. An empty file
	 * returns true without a commit.
	 */
	public static boolean clearLdsCache(Context context)
	{
		SharedPreferences.Editor edit = null;
		boolean flag = false;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					"ldsCache",
					Context.MODE_PRIVATE);
			edit = sharedPreferences.edit();
			Map<String, ?> allEntries = sharedPreferences.getAll();
			if(allEntries!=null&&!allEntries.isEmpty())
			{
				for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
					String Key = entry.getKey().toString();
					edit.remove(Key);
				}
				flag = edit.commit();
			}
			else {
				flag = true;
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
		return flag;
	}
	
	

}
