/*
 * Caches top-list pages under keys built from list type, page number and page size, and shares one
 * lazily created instance. getTopList and setTopList build the key from the same three values in
 * the same order, so a saved page is found again with the same arguments.
 */
package com.lenovo.music.onlinesource.cache;

import android.content.Context;

import com.lenovo.music.onlinesource.cache2.CacheClient;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.onlinesource.util.Job2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopListCache extends CacheClient {

	private final static String TOPLIST_TEMPLATE = "1_%d_%d_%d";
	private final static String TOPLISTDESC_TEMPLATE = "2";
	
	/**
	 * volatile so that a thread skipping the lock in getInstance sees a fully constructed
	 * instance.
	 */
	private static volatile TopListCache instance;
	
	public TopListCache (Context context) {
		super(context);
		namespace = "toplist";
		keyTemplates = new HashMap<String, String[]>();
		keyTemplates.put("TopList", new String[] {TOPLIST_TEMPLATE});
		keyTemplates.put("TopListDesc", new String[] {TOPLISTDESC_TEMPLATE});
	}
	
	/**
	 * Double-checked locking: only the first caller's Context builds the instance, and later
	 * Contexts are ignored.
	 */
	public static TopListCache getInstance(Context context) {
		if(instance!=null){
			return instance;
		}else{
			synchronized(TopListCache.class)
			{
				if(instance==null){
					instance=new TopListCache(context);
				}
			}
			return instance;
		}
	}
	
	public SongList getTopList(Context context,String topListType,
			int pageNo,int pageSize,Job2 job) {
		SongList mTopList = new SongList();
		// Key parts go in as type, page number, page size, and setTopList must keep this same
		// order.
		List<String> mList = new ArrayList<String>();
		mList.add("" + topListType);
		mList.add("" + pageNo);
		mList.add("" + pageSize);
		String key = buildKey("TopList", mList);
		mTopList = (SongList) load(key, mTopList, job);
		// A list read back from the database has no type (the stored JSON lacks it); the key holds it.
		if (mTopList != null) {
			mTopList.setType(topListType);
		}
		return mTopList;
	}
	
	public void setTopList(Context context,String topListType,
			int pageNo,int pageSize,SongList mTopList) {
		List<String> mList = new ArrayList<String>();
		mList.add("" + topListType);
		mList.add("" + pageNo);
		mList.add("" + pageSize);
		String key = buildKey("TopList", mList);
		save(key, mTopList);
	}
}
