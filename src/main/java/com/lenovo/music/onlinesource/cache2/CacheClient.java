/*
 * Wraps DataCache with key building and per-function live times. Subclasses fill namespace and
 * keyTemplates. buildKey turns a function name and its arguments into a prefixed key and records
 * which function produced it. save uses that record to find the function's live time. load reads
 * through DataCache and can hand back stale data while a refresh job runs.
 */
package com.lenovo.music.onlinesource.cache2;

import android.content.Context;

import com.lenovo.music.onlinesource.config.ServiceCategories;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CacheClient {

	// default 2h
	protected static long DEFAULT_LIVE_TIME = 2 * 60 * 60 * 1000;
	protected DataCache dataCache;
	protected String namespace;
	protected String label = "";

	/**
	 * Maps a function name to an array. Element 0 is the key pattern with %d slots. An optional
	 * element 1 holds the live time in ms as a decimal string.
	 */
	protected Map<String, String[]>  keyTemplates = new java.util.HashMap<String, String[]>();

	// Maps each key produced by buildKey to the function name it was built from.
	private final Map<String, String> keyFuncs = new java.util.concurrent.ConcurrentHashMap<String, String>();

	public CacheClient(Context context) {
		dataCache =DataCache.getInstance(context);
	}

	
	
	// 依次用subStrs替换模板中的%d,并加上分类前缀
	public String buildKey(String func, List<String> subStrs) {
		 String key = "";
		 String[] templates = keyTemplates.get(func);

		 if ((templates == null) || (templates.length <= 0))
			 return key;

		 key = templates[0];
		 if ((subStrs != null) && (subStrs.size() > 0)) {
			 Iterator iterator = subStrs.iterator();

			 while (true) {
				 if (!iterator.hasNext()) {
					 break;
				 }
				 String str = (String) iterator.next();
				 if (str == null) {
					 continue;
				 }
				 key = key.replaceFirst("%d", str);
			 }
		 }
		 key = ServiceCategories.getCategoryKey(namespace) + "_" + key;
		 keyFuncs.put(key, func);
		 return key;
	}

	/**
	 * Uses element 1 only when the array has exactly two elements and the parsed value is
	 * positive. Otherwise it returns 7,200,000 ms (two hours). A non-numeric element 1 makes new
	 * Integer throw NumberFormatException.
	 */
	public long getLiveTime(String key) {
		 String[] templates = keyTemplates.get(key);
		 long liveTime = DEFAULT_LIVE_TIME;
		 if ((templates != null) && (templates.length == 2)) {
			 liveTime = new Integer(templates[1]).longValue();
			 if (liveTime <= 0L)
				 liveTime = DEFAULT_LIVE_TIME;
		 }

		 return liveTime;
	}

	/**
	 * 从缓存加载数据;数据过期时,如果Job为空就返回null,否则返回过期的数据并执行Job来重新获取数据
	 * @param key
	 * @param deft 用于承载缓存数据的对象
	 * @param job 数据过期时要执行的Job
	 * @return null or object
     */
	public BaseObject2 load(String key, CachedObject deft, final Job2 job) {
		 // A blank key or null deft makes DataCache.get return null without throwing, so load
		 // returns null. A fresh hit returns copy() of the cached object.
		 CachedObject cachedObject2 = null;
		 try {
			 cachedObject2 = dataCache.get(key, deft);
		 }
		 catch (CacheExpiredException e) {
			 if (job != null) {
				 cachedObject2 = e.getCachedObject();//返回从缓存中获取的过期数据
				 JobRunner.run(job);
			 }
		 }
		 catch (CacheMissException e) {
			 ;
		 }
		 if (cachedObject2 == null)
			 return null;
		 return ((BaseObject2)cachedObject2).copy();
	}

	public void save(String key, CachedObject object) {
		 // Keys not produced by buildKey are looked up in keyTemplates directly. getLiveTime never
		 // returns zero or less, so the guard below always passes.
		 String func = keyFuncs.get(key);
		 long liveTime = getLiveTime(func != null ? func : key);
		 if (liveTime > 0L)
			 dataCache.put(key, ((BaseObject2)object).copy(), liveTime);
	}
}
