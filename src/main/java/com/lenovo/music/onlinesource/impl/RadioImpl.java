/*
 * Fetches radio data from the online service through one shared instance that is built on first
 * use. Each request wraps the caller's RadioLoadCallbacks in a new RadioCallback and starts an
 * asynchronous manager call. One wrapper class serves both requests. It converts radio lists to
 * RadioList2 and channels to Channel2, then passes each result to the caller method named for the
 * reply. Requests are skipped silently when the manager is null.
 */
package com.lenovo.music.onlinesource.impl;

import android.content.Context;
import android.util.Log;

import com.baidu.music.model.Channel;
import com.baidu.music.model.RadioList;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.RadioManager;
import com.lenovo.music.onlinesource.callback.RadioCallbacks;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.manager.RadioModule;
import com.lenovo.music.onlinesource.manager.converter.DataConverter;

/**
 * Adapts the online RadioManager. Results are converted and sent to a RadioLoadCallbacks.
 */
public class RadioImpl extends RadioModule implements RadioCallbacks {
	
	/** 单例模式对象 */
	private static volatile RadioImpl instance = null;
	
	/** RadioManager对象，获取网络歌曲信息  */
	private RadioManager radioManager = null;
	
	public RadioImpl(Context context) throws ConfigurationException {
		// Any ConfigurationException from the engine leaves the constructor, and getInstance
		// catches and logs it.
		radioManager = OnlineManagerEngine.getInstance(context).getRadioManager(context);
    }
	
	/**
	 * 获取Singleton实例
	 */
	public static RadioImpl getInstance(Context ctx) {
		// This check takes no lock, and volatile lets other threads see a fully built instance.
		// After that, the ctx argument of later calls is ignored.
		if(instance != null) {
			return instance;
		}
		synchronized (RadioImpl.class) {
			// The second check under the lock keeps racing first calls from creating two
			// instances.
			if(instance == null) {
				try {
					// A ConfigurationException is logged, so this can return null until a later
					// call succeeds.
					instance = new RadioImpl(ctx);
				} catch (ConfigurationException e) {
					Log.e("RadioImpl", "Failed to create RadioImpl", e);
				}
			}
		}
		return instance;
	}
	
	/** 回调函数定义*/
	private class RadioCallback implements RadioManager.RadioListener {
		/**
		 * If this is null, every reply is dropped before conversion.
		 */
		private RadioLoadCallbacks listener = null;
		public RadioCallback(RadioLoadCallbacks listener) {
			this.listener = listener;
		}
		/**
		 * Radio lists go to onGetRadioList, public channels to onGetPublicChannel, and artist channels
		 * to onGetArtistChannel.
		 */
		public void onGetRadioList(RadioList channelList) {
			if(listener != null) {
				com.lenovo.music.onlinesource.model.RadioList2 list2 = DataConverter.convertRadioList(channelList);
				listener.onGetRadioList(list2);
			}
		}
		public void onGetPublicChannel(Channel channel) {
			if(listener != null) {
				com.lenovo.music.onlinesource.model.Channel2 item = DataConverter.convertChannel(channel);
				listener.onGetPublicChannel(item);
			}
		}
		public void onGetArtistChannel(Channel channel) {
			if(listener != null) {
		    	com.lenovo.music.onlinesource.model.Channel2 item = DataConverter.convertChannel(channel);
		    	listener.onGetArtistChannel(item);
			}
		}
	}
	

	/**
	 * 获取电台列表
	 */
	public void getRadioList(RadioLoadCallbacks listener) {
		// When the manager is null, no request is made and the listener is never called.
		if(radioManager != null) {
			RadioCallback bListener = new RadioCallback(listener);
			// Unlike the other requests here, this call takes no Context or paging values. The
			// converted list comes back through onGetRadioList.
			radioManager.getRadioListAsync(bListener);
		}
	}

	
	/**
	 * 获取公共电台列表
	 */
	public void getPublicChannel(long channelId, int pageSize, int pageNo,
			RadioLoadCallbacks listener) {
		// When the manager is null, the request is skipped silently.
		if(radioManager != null) {
			RadioCallback bListener = new RadioCallback(listener);
			// The arguments are passed in the order this method declares them: channelId, then
			// pageSize, then pageNo. The reply is delivered through onGetPublicChannel.
			radioManager.getPublicChannelAsync(channelId, pageSize, pageNo, bListener);
		}
	}
	
	
}
