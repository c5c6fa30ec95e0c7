/*
 * Stores and reads radio data under string keys through the inherited buildKey, load and save of
 * CacheClient. The constructor sets the namespace to "radio" and registers two key templates, one
 * for the radio list and one for a page of a public channel. Each get/set pair builds its key from
 * the same values, so a getter looks up what its setter saved.
 */
package com.lenovo.music.onlinesource.cache;

import android.content.Context;

import com.lenovo.music.onlinesource.util.Logger;
import com.lenovo.music.onlinesource.cache2.CacheClient;
import com.lenovo.music.onlinesource.model.Channel2;
import com.lenovo.music.onlinesource.model.RadioList2;
import com.lenovo.music.onlinesource.util.Job2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RadioCache extends CacheClient {

	private final static String RADIO_LIST_TEMPLATE = "1";
	private final static String PUBLICE_CHANNEL_TEMPLATE = "2_%d_%d_%d";
	
	public RadioCache(Context context) {
		super(context);
		
		namespace = "radio";
		
		// Each entry maps the name passed to buildKey to an array whose first element is the key
		// template; the second element is passed through as it stands.
		keyTemplates = new HashMap<String, String[]>();
		keyTemplates.put("RadioList", new String[] {RADIO_LIST_TEMPLATE,"1000"});
		keyTemplates.put("PublicChannel", new String[] {PUBLICE_CHANNEL_TEMPLATE,"1000"});
	}

	public RadioList2 getRadioList(Job2 job) {
		Logger.debug("devtag", " ------------- getRadioList");
		RadioList2 radiolist = new RadioList2();
		
		String key = buildKey("RadioList", null);
		Logger.debug("devtag", " ------------- get key = " + key);
		// A fresh instance is handed to load, and the object that load returns replaces it as the
		// result.
		radiolist = (RadioList2) load(key, radiolist, job);
		return radiolist;
	}
	
	public void setRadioList(RadioList2  radiolist) {
		Logger.debug("devtag", " ------------- setRadioList");
		String key = buildKey("RadioList", null);
		Logger.debug("devtag", " ------------- set key = " + key);
		save(key, radiolist);
	}
	
	public Channel2 getPublicChannel(long channelId,int pageSize,int pageNo,Job2 job) {		
		Logger.debug("devtag", " ------------- getPublicChannel channelId = "+channelId + " pageNo = "+ pageNo + " pageSize =" + pageSize);
		Channel2 channel = new Channel2();
		// Values go in as channelId, pageNo, pageSize, which is not parameter order.
		// setPublicChannel adds them in the same order, and changing only one of the two would
		// make saved pages unreachable.
		List<String> mList = new ArrayList<String>();
		mList.add("" + channelId);
		mList.add("" + pageNo);
		mList.add("" + pageSize);
		
		String key = buildKey("PublicChannel", mList);
		Logger.debug("devtag", " ------------- get key = " + key);
		channel = (Channel2) load(key, channel, job);
		
		return channel; 
	}
	
	public void setPublicChannel(long channelId,int pageSize,int pageNo,Channel2 channel) {
		Logger.debug("devtag", " ------------- setPublicChannel channelId = "+channelId + " pageNo = "+ pageNo + " pageSize =" + pageSize);
	
		List<String> mList = new ArrayList<String>();
		mList.add("" + channelId);
		mList.add("" + pageNo);
		mList.add("" + pageSize);
		
		String key = buildKey("PublicChannel", mList);
		Logger.debug("devtag", " ------------- get key = " + key);
		save(key, channel);
	}
}
