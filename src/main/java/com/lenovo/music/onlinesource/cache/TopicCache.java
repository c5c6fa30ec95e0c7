/*
 * Caches topic lists by page and single topics by id in the "topic" namespace, through
 * CacheClient's buildKey, load and save. Each getter builds its key from the same values, in the
 * same order, as its setter, so it finds what that setter stored. getInstance creates one shared
 * instance lazily under a class lock.
 */
package com.lenovo.music.onlinesource.cache;

import android.content.Context;

import com.lenovo.music.onlinesource.cache2.CacheClient;
import com.lenovo.music.onlinesource.model.Topic2;
import com.lenovo.music.onlinesource.model.TopicList2;
import com.lenovo.music.onlinesource.util.Job2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicCache extends CacheClient {

	private final static String TOPICLIST_TEMPLATE = "1_%d_%d";
	private final static String TOPIC_TEMPLATE = "2_%d";
	
	private static volatile TopicCache instance;
	
	public TopicCache(Context context) {
		super(context);
		namespace = "topic";
		keyTemplates = new HashMap<String, String[]>();
		keyTemplates.put("TopicList", new String[] {TOPICLIST_TEMPLATE});
		keyTemplates.put("Topic", new String[] {TOPIC_TEMPLATE});
	}
	
	/**
	 * Uses the same double-checked locking as the other caches, and the Context passed on the
	 * first call is the one kept.
	 */
	public static TopicCache getInstance(Context context) {
		if(instance!=null){
			return instance;
		}else{
			synchronized(TopicCache.class)
			{
				if(instance==null){
					instance=new TopicCache(context);
				}
			}
			return instance;
		}
	}
	
	public TopicList2 getTopicList(Context context,int pageNo,int pageSize,
			Job2 job) {
		TopicList2 mTopicList = new TopicList2();
		List<String> mList = new ArrayList<String>();
		mList.add("" + pageNo);
		mList.add("" + pageSize);
		String key = buildKey("TopicList", mList);
		mTopicList = (TopicList2) load(key, mTopicList, job);
		return mTopicList;
	}
	
	public void setTopicList(Context context,int pageNo,int pageSize,
			TopicList2 mTopicList) {
		List<String> mList = new ArrayList<String>();
		mList.add("" + pageNo);
		mList.add("" + pageSize);
		String key = buildKey("TopicList", mList);
		save(key, mTopicList);
	}
	
	public Topic2 getTopic(Context context,String id,
			Job2 job) {
		Topic2 mTopic = new Topic2();
		List<String> mList = new ArrayList<String>();
		// The id string goes into the key list as given, while the numeric values elsewhere are
		// first turned into strings.
		mList.add(id);
		String key = buildKey("Topic", mList);
		mTopic=(Topic2)load(key, mTopic, job);
		return mTopic;
	}
	
	public void setTopic(Context context,String id,
			Topic2 mTopic) {
		List<String> mList = new ArrayList<String>();
		mList.add(id);
		String key = buildKey("Topic", mList);
		save(key, mTopic);
	}
}
