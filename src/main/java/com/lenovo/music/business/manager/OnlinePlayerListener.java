/*
 * Callbacks that a user of OnlinePlayerManager implements to hear its MusicPlayer's events. The
 * manager calls onBuffering when the player is prepared, onCompleted when it finishes, and
 * onErrorCode with the player's error code.
 */
package com.lenovo.music.business.manager;

import android.media.MediaPlayer;

public interface OnlinePlayerListener {
	public void onPrepared(MediaPlayer player);

	public boolean onInfo(MediaPlayer mp, int what, int extra);

	public void onBufferingUpdate(int percent);

	public void onCompletion(MediaPlayer mp);

	public boolean onError(MediaPlayer mp, int what, int extra);
	
	public boolean onErrorCode(int errorCode);
	
	public void onBuffering();
	
	public void onBufferingEnd();
	
	public void onCompleted();
	
	public void onBlocked();

}
