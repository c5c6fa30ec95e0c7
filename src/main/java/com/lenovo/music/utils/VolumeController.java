/*
 * A singleton that raises or lowers the music stream volume by one step through the system
 * AudioManager. Flag 1 is AudioManager.FLAG_SHOW_UI, so the system volume panel is shown.
 */
package com.lenovo.music.utils;

import android.content.Context;
import android.media.AudioManager;

public class VolumeController{

	/** 单例*/
	public static VolumeController instance;
	public static android.media.AudioManager audioManager;
	private static Context context;

	/**
	 * 获取单例
	 * */
	public static synchronized VolumeController getInstance(Context c){
		// The context and AudioManager are stored only on the first call, and contexts passed on
		// later calls are ignored.
		if(instance==null){
			instance=new VolumeController();
			context=c;
			audioManager = (AudioManager) 
					context.getSystemService(Context.AUDIO_SERVICE);
		}
		return instance;
	}
	
	public void volumeUp(){
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 1);
	}
	public void volumeDown(){
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 1);
	}
}
