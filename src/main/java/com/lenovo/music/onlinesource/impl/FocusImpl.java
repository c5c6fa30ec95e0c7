/*
 * Fetches the focus list from the online service through one shared instance that is built on
 * first use. Each reply is converted to FocusList2 before it reaches the caller.
 */
package com.lenovo.music.onlinesource.impl;

import android.content.Context;
import android.util.Log;

import com.baidu.music.model.FocusList;
import com.baidu.music.onlinedata.FocusManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.lenovo.music.onlinesource.callback.FocusCallbacks;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.manager.FocusModule;
import com.lenovo.music.onlinesource.manager.converter.DataConverter;

/**
 * Adapts the online FocusManager. Each converted focus list goes to a FocusListCallback.
 */
public class FocusImpl extends FocusModule implements FocusCallbacks {
	
	/** 单例模式对象 */
	private static volatile FocusImpl instance = null;
	
	/** FocusManager对象，获取网络歌曲信息  */
	private FocusManager focusManager = null;
	
	public FocusImpl(Context context) throws ConfigurationException {
		// Any ConfigurationException from the engine leaves the constructor, and getInstance
		// catches it.
		focusManager = OnlineManagerEngine.getInstance(context).getFocusManager(context);
    }
	
	/**
	 * 获取Singleton实例
	 */
	public static FocusImpl getInstance(Context ctx) {
		// This check takes no lock, and it relies on the volatile field. Once the instance exists,
		// the ctx argument of later calls is ignored.
		if(instance != null) {
			return instance;
		}
		synchronized (FocusImpl.class) {
			// The second check runs under the lock so that concurrent first calls build only one
			// instance.
			if(instance == null) {
				try {
					// A ConfigurationException is logged, so this may return null, and a later
					// call retries.
					instance = new FocusImpl(ctx);
				} catch (ConfigurationException e) {
					Log.e("FocusImpl", "Failed to create FocusImpl", e);
				}
			}
		}
		return instance;
	}
	
	/** 回调函数定义*/
	private class FocusCallback implements FocusManager.FocusListener {
		/**
		 * If this is null, the reply is dropped without conversion.
		 */
		private FocusListCallback listener = null;
		public FocusCallback(FocusListCallback listerner) {
			listener = listerner;
		}
		/**
		 * The converted focus list is delivered through onGetFocusList.
		 */
		public void onGetFocusList(FocusList focusList) {
			if(listener != null) {
				com.lenovo.music.onlinesource.model.FocusList2 list2 = DataConverter.convertFocusList(focusList);
				listener.onGetFocusList(list2);
			}
		}
	}
	
	
	/**
	 * 获取焦点图
	 */
	public void getFocusList(Context context, FocusListCallback listener) {
		// When the manager is null the request is silently skipped, and the listener is never
		// called.
		if(focusManager != null) {
			// A new wrapper per request keeps callers separate when their requests overlap.
			FocusCallback bListener = new FocusCallback(listener);
			focusManager.getFocusListAsync(context, bListener);
		}
	}

	
}
