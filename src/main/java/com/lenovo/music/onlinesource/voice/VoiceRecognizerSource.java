/*
 * Chooses a VoiceRecognizer from the SDK names returned by SdkRegistry and exposes it through one
 * lazily created shared instance. The constructor reads the registry once. After that, the
 * listener, start, stop and release calls forward to the chosen recognizer.
 */
package com.lenovo.music.onlinesource.voice;

import android.content.Context;

import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.exception.ConfigurationException;

import java.util.Set;

public class VoiceRecognizerSource {
	private static VoiceRecognizerSource instance = null;
	private VoiceRecognizer recognizer = null;
	
	private VoiceRecognizerSource(Context context,int from)throws ConfigurationException{
		initRecognizer(context, from);
	}
	
	/**
	 * Only the first successful call's context and from matter. A ConfigurationException leaves
	 * instance null, so the next call tries again.
	 */
	public static VoiceRecognizerSource getInstance(Context context,int from)throws ConfigurationException{
		if(null!= instance){
			return instance;
		}else{
			synchronized (VoiceRecognizerSource.class) {
				if(null == instance){
					instance = new VoiceRecognizerSource(context, from);
				}
			}
		}
		return instance;
	}
	
	/**
	 * A null SDK set throws. Otherwise only the branch that creates the SDK-backed recognizer
	 * assigns recognizer; the LESERVER and ATMD branches do nothing, so recognizer stays null when
	 * no entry matches. The method returns true whenever it does not throw.
	 */
	private boolean initRecognizer(Context context,int from)throws ConfigurationException{
		Set<String> sdks = SdkRegistry.getInstance(context).getSupportedSdks();
		if(null == sdks){
			throw new ConfigurationException("Not configured currectly! ");
		}else{
			for(String str : sdks){
				if(str.equals("BAIDU")){
					recognizer = BaiduVoiceRecognizer.getInstance(context,from);
				}else if(str.equals("LESERVER")){
					
				}else if(str.equals("ATMD")){
					
				}
			}
		}
		return true;
	}

	public void setRecognitionListener(VoiceRecognizer.RecognitionListener listener){
		recognizer.setRecognitionListener(listener);
	}
	
	public void start(){
		recognizer.start();
	}

	public void stop(){
		recognizer.stop();
	}

	public void release(){
		recognizer.release();
	}
}
