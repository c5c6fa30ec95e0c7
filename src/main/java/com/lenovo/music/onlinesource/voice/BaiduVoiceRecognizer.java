/*
 * Adapts a third-party voice song-recognition SDK to the VoiceRecognizer interface. getInstance
 * lazily creates one shared instance, which obtains the SDK's VoiceRecongnizeManager. start, stop
 * and release pass straight through to that manager. Listener events are relayed by the inner
 * ListenerAdapter, which converts each SongRecognitionResult into a SongInfo before passing it on.
 */
package com.lenovo.music.onlinesource.voice;

import android.content.Context;

import com.baidu.music.voice.recongnize.SongRecognitionResult;
import com.baidu.music.voice.recongnize.VoiceRecongnizeManager;

public class BaiduVoiceRecognizer implements VoiceRecognizer{
	private static BaiduVoiceRecognizer instance = null;
	private VoiceRecongnizeManager manager = null;
	
	private BaiduVoiceRecognizer(Context context,int from){
		initManager(context, from);
	}

	/**
	 * Uses double-checked creation. Only the first call's context and from are used; later calls
	 * return the existing instance whatever they pass. The lock is on
	 * VoiceRecongnizeManager.class.
	 */
	public static BaiduVoiceRecognizer getInstance(Context context,int from){
		if(null != instance){
			return instance;
		}else{
			synchronized (VoiceRecongnizeManager.class) {
				if(null == instance){
					instance = new BaiduVoiceRecognizer(context, from);
				}
			}
		}
		return instance;
	}
	
	private void initManager(Context context,int from){
		manager = VoiceRecongnizeManager.getInstance(context,from);
	}
	
	/**
	 * Copies six fields one to one; a null result maps to null, so listeners receive a null
	 * SongInfo in that case.
	 */
	private SongInfo convertResult(SongRecognitionResult result){
		SongInfo leResult = null;
		if(null == result){
			leResult = null;
		}else{
			leResult = new SongInfo();
			leResult.setAlbum(result.album);
			leResult.setArtist(result.artist);
			leResult.setCostTime(result.costTime);
			leResult.setCurrTime(result.currTime);
			leResult.setSongId(result.songId);
			leResult.setTitle(result.title);
		}
		
		return leResult;
	}
	
	@Override
	public void setRecognitionListener(RecognitionListener listener) {
		ListenerAdapter baiduConvert = new ListenerAdapter(listener);
		manager.setVoiceClientStatusChangeListener(baiduConvert);
	}

	@Override
	public void start() {
		manager.start();
	}

	@Override
	public void stop() {
		manager.stop();
	}

	@Override
	public void release() {
		manager.release();
	}

	/**
	 * Translates SDK callbacks into RecognitionListener calls; the SDK's onRecongnizing maps to
	 * onRecognizing, and onFinished maps to onResult.
	 */
	private class ListenerAdapter implements VoiceRecongnizeManager.VoiceRecongnizeListener{
		RecognitionListener listener;

		public ListenerAdapter(RecognitionListener listener) {
			super();
			this.listener = listener;
		}

		@Override
		public void onError(int errorCode) {
			listener.onError(errorCode);
		}

		@Override
		public void onRecongnizing() {
			listener.onRecognizing();
		}

		@Override
		public void onFinished(SongRecognitionResult result) {
			SongInfo leResult = convertResult(result);
			listener.onResult(leResult);
		}
	}
}
