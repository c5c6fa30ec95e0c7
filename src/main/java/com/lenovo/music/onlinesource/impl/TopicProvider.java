/*
 * Fetches topics from the online music engine, either one page of the topic list or a single topic
 * by name, and delivers them converted to a caller's TopicLoadCallbacks. getInstance lazily builds
 * one shared provider that holds the engine's TopicManager. Both request methods wrap the listener
 * in a new TopicAdapter and start an asynchronous call. The manager later invokes the adapter,
 * which converts the result through DataConverter and forwards it.
 */
package com.lenovo.music.onlinesource.impl;

import android.content.Context;
import android.util.Log;

import com.baidu.music.model.Topic;
import com.baidu.music.model.TopicList;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.TopicManager;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.manager.TopicModule;
import com.lenovo.music.onlinesource.callback.TopicCallbacks;
import com.lenovo.music.onlinesource.manager.converter.DataConverter;
import com.lenovo.music.onlinesource.model.Topic2;
import com.lenovo.music.onlinesource.model.TopicList2;

/**
 * Wraps the online topic manager and hands converted topic results to a TopicLoadCallbacks.
 */
public class TopicProvider extends TopicModule implements TopicCallbacks {
	/**
	 * Marked volatile so that the unlocked read in getInstance never sees a partly constructed
	 * provider.
	 */
	private static volatile TopicProvider instance;
	private TopicManager topicManager = null;
	
	public TopicProvider(Context context) throws ConfigurationException {
		topicManager = OnlineManagerEngine.getInstance(context).getTopicManager(context);
	}
	
	public static TopicProvider getInstance(Context context) {
		if (instance != null)
			return instance;
		
		// The re-check under the lock ensures that only one provider is built. If the constructor
		// throws, a later call retries.
		synchronized (TopicProvider.class) {
			if (instance == null)
				try {
					instance = new TopicProvider(context);
				} catch (ConfigurationException exception) {
					// instance stays null when the engine cannot be created
					Log.w("TopicProvider", "Cannot create topic provider", exception);
				}
		}
		// Only the first successful call uses its context; every later caller gets that same
		// provider.
		return instance;
	}
	
	public void getTopicList(Context context, int pageNo, int pageSize, TopicLoadCallbacks listener) {
		// When the manager could not be obtained, the request is silently skipped and the listener
		// gets no callback.
		if (topicManager != null) {
			TopicAdapter bListener = new TopicAdapter(listener);
			topicManager.getTopicListAsync(context, pageNo, pageSize, bListener);
		}
	}
	
	/**
	 * The topic name goes to the manager unchanged; the answer arrives through onGetTopic on the
	 * adapter.
	 */
	public void getTopic(Context context, String topicName, TopicLoadCallbacks listener) {
		if (topicManager != null) {
			TopicAdapter bListener = new TopicAdapter(listener);
			topicManager.getTopicAsync(context, topicName, bListener);
		}
	}
	
	/**
	 * Serves both requests: a topic list goes to onGetTopicList and a single topic to onGetTopic.
	 */
	private class TopicAdapter implements TopicManager.TopicListener {
		private TopicLoadCallbacks listener = null;
		
		public TopicAdapter(TopicLoadCallbacks listener) {
			this.listener = listener;
		}

		@Override
		public void onGetTopicList(TopicList paramTopicList) {
			// A missing listener drops the result. A null TopicList is forwarded as null, since
			// the converter maps null to null.
			if (this.listener != null) {
				TopicList2 list = DataConverter.convertTopicList(paramTopicList);
				this.listener.onGetTopicList(list);
			}
		}

		@Override
		public void onGetTopic(Topic paramTopic) {
			// The same null rules apply to a single topic: no listener means nothing is delivered,
			// and a null Topic is forwarded as null.
			if (this.listener != null) {
				Topic2 topic = DataConverter.convertTopic(paramTopic);
				this.listener.onGetTopic(topic);
			}
		}
	}
}
