/*
 * Acts as the single entry point to the online managers. Creating it, on the first getInstance
 * call, sends the first-launch log and then the start log through OnlineDataLog. Each getter
 * passes its context on to that manager's getInstance, so callers receive the managers' shared
 * instances rather than new objects.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.log.OnlineDataLog;
import com.baidu.music.payment.alipay.FirmPaymentManager;

public class OnlineManagerEngine {

	/**
	 * Constructed only from getInstance under the class lock, so the launch logs are sent once per
	 * instance.
	 */
	private OnlineManagerEngine(Context context) {
		init(context);
	}

	private void init(Context context) {
		OnlineDataLog log = OnlineDataLog.createInstance(context);
		log.sendFirstLaunch();
		log.sendStartLog();	
	}

	public void releaseEngine() {
	}

	private static volatile OnlineManagerEngine instance = null;

	/**
	 * Double-checked locking: the context matters only on the call that creates the engine.
	 */
	public static OnlineManagerEngine getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (OnlineManagerEngine.class) {
				if (instance == null) {
					instance = new OnlineManagerEngine(context);
				}
			}
			return instance;
		}
	}
	
	public SearchManager getSearchManager(Context context) {
		return SearchManager.getInstance(context);
	}

	public RadioManager getRadioManager(Context context) {
		return RadioManager.getInstance(context);
	}

	public MusicManager getMusicManager(Context context) {
		return MusicManager.getInstance(context);
	}

	public TopListManager getTopListManager(Context context) {
		return TopListManager.getInstance(context);
	}

	public ArtistManager getArtistManager(Context context) {
		return ArtistManager.getInstance(context);
	}

	public TopicManager getTopicManager(Context context) {
		return TopicManager.getInstance(context);
	}

	public AlbumManager getAlbumManager(Context context) {
		return AlbumManager.getInstance(context);
	}
	
	public LyricManager getLyricManager(Context context) {
		return LyricManager.getInstance(context);
	}
	
	public HDMusicManager getHDMusicManager(Context context) {
		return HDMusicManager.getInstance(context);
	}
	
	public TagManager getTagManager(Context context) {
		return TagManager.getInstance(context);
	}
	
	public FocusManager getFocusManager(Context context) {
		return FocusManager.getInstance(context);
	}
	
	public FreshMusicManager getFreshMusicManager(Context context) {
		return FreshMusicManager.getInstance(context);
	}
	
	public CloundManager getCloundManager(Context context) {
		return CloundManager.getInstance(context);
	}
	
	public PlaylistManager getPlayListManager(Context context){
		return PlaylistManager.getInstance(context);
	}
	
	public FirmPaymentManager getFirmPaymentManager(Context context){
		return FirmPaymentManager.getInstance(context);
	}
	
	/**
	 * LosslessManager.getInstance is protected; this same-package getter is how callers in other
	 * packages reach it.
	 */
	public LosslessManager getLosslessManager(Context context){
		return LosslessManager.getInstance(context);
	}
}
