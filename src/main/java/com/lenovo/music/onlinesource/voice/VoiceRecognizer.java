/*
 * Contract for a recognition engine: start and stop a session, release it, and register a
 * RecognitionListener for errors, progress and the recognized SongInfo, which may be null.
 */
package com.lenovo.music.onlinesource.voice;

public interface VoiceRecognizer {
	public void start();
	public void stop();
	public void release();
	public void setRecognitionListener(RecognitionListener listener);
	
	public interface RecognitionListener{
		public void onError(int errorCode);
		public void onResult(SongInfo result2);
		public void onRecognizing();
	}
}
