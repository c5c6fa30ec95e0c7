package com.baidu.music.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import com.baidu.util.audiocore.AudioPlayer;
import com.baidu.utils.LogUtil;

import java.io.IOException;

public class LocalPlayer {
	private static final String TAG = "LocalPlayer";
	
	/**
	 * Values for mStatus; position reads only STOPPED, where it returns 0.
	 */
	private static final int NOT_STARTED = 0;
	private static final int STOPPED = 1;
	private static final int PLAYING = 2;
	private static final int PAUSED = 3;
	
	/**
	 * Replaced by the error callback, so a reference taken earlier may point to a released player.
	 */
	private AudioPlayer mMediaPlayer = new AudioPlayer();
	/**
	 * Set by a successful synchronous prepare or by the prepared callback; cleared by reset,
	 * release, failed preparation and errors.
	 */
	private boolean mIsInitialized =  false;
	
	/**
	 * Set by the error callback and cleared only by reset.
	 */
	private boolean mHasError =  false;
	
	private int mStatus =  NOT_STARTED;
	
	private OnPreparedListener mOnPreparedListener;
	private OnErrorListener mOnErrorListener;
	private OnCompletionListener mOnCompletionListener; 
	
	private Context mContext;

	public LocalPlayer(Context context) {
		mContext = context;
		mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
	}
	
	AudioPlayer.OnCompletionListener mCompletionListener  = new AudioPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(AudioPlayer mp) {
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion();
			}
		}
	};
	
	/**
	 * Attached only by setDataSourceAsync; setDataSource sets the flag itself after its blocking
	 * prepare.
	 */
	AudioPlayer.OnPreparedListener mPreparedlistener =  new AudioPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(AudioPlayer mp) {
			mIsInitialized = true;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared();
			} 
		}
	};
	
	AudioPlayer.OnErrorListener mErrorListener =new AudioPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(AudioPlayer mp, int what, int extra) {
			// Marked before anything else, so queries return -1 even if the cleanup below throws.
			mHasError = true;
			// Both branches do the same cleanup. If reset or release throws, the rest of the
			// cleanup, including the new instance, is skipped for that call.
			try {
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					mIsInitialized = false;
					mMediaPlayer.reset();
					mMediaPlayer.release();
					// The failed instance is replaced with a fresh one that has no listeners
					// attached. setDataSource attaches them again. The wake mode is reapplied
					// here.
					mMediaPlayer = new AudioPlayer();
					mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
					break;
				default:
					mIsInitialized = false;
					mMediaPlayer.reset();
					mMediaPlayer.release();
					mMediaPlayer = new AudioPlayer();
					mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
					break;
				}
			} catch (IllegalStateException e) {
			    e.printStackTrace();
			}
			// Returns the client listener's answer, or true when no listener is set.
			return mOnErrorListener != null ? mOnErrorListener.onError(what, extra) : true;
		}
	};

	
	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}
	
	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}
	
	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public interface OnCompletionListener {
		public void onCompletion();
	}
	
	public interface OnPreparedListener {
		public void onPrepared();
	}
	
	public interface OnErrorListener {
		public boolean onError(int what, int extra);
	}

	/**
	 * path must not be null, since startsWith is called on it and that exception is not caught. On
	 * IOException, IllegalArgumentException or IllegalStateException the player stays
	 * uninitialized and nothing is reported.
	 */
	public void setDataSource(String path) {
		try {
			reset();
			// No prepared callback is needed, because prepare blocks until ready and the flag is
			// set below.
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			if (path.startsWith("content://")) {
			    mMediaPlayer.setDataSource(mContext, Uri.parse(path));
			} else {
			    mMediaPlayer.setDataSource(path);
			}
			// The stream type is set before preparing.
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepare();
		} catch (IOException |IllegalArgumentException ex) {
			mIsInitialized = false;
			return;
		}catch (IllegalStateException ex) {
		    ex.printStackTrace();
		    mIsInitialized = false;
		    return;
		}
		mIsInitialized = true;
	}

	/**
	 * Returns before the source is ready; mIsInitialized becomes true later in mPreparedlistener.
	 * An IllegalStateException leaves the flag false, as reset left it.
	 */
	private void setDataSourceAsync(String path) {
		LogUtil.debug(TAG, "+++setDataSourceAsync,path:" + path);
		try {
			reset();
			mMediaPlayer.setOnPreparedListener(mPreparedlistener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			if (path.startsWith("content://")) {
			    mMediaPlayer.setDataSource(mContext, Uri.parse(path));
			} else {
			    mMediaPlayer.setDataSource(path);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepareAsync();
		} catch (IOException |IllegalArgumentException ex) {

			mIsInitialized = false;
			return;
		}catch (IllegalStateException ex) {
		    ex.printStackTrace();
		}
		
	}
	
	public boolean isInitialized() {
		return mIsInitialized;
	}
	
	public void reset() {
		// Flags are cleared before the player reset, so they are cleared even if that reset
		// throws.
		mIsInitialized = false;
		mHasError = false;
		try {
	        mMediaPlayer.reset();
	    } catch (IllegalStateException e) {
	        e.printStackTrace();
	    }
	}

	public void start() {
		try {
	        mMediaPlayer.start();
	    } catch (IllegalStateException e) {
	        e.printStackTrace();
	    }
		// Status becomes PLAYING even when start threw.
		mStatus = PLAYING;
	}

	public void pause() {
		try {
	        mMediaPlayer.pause();
	    } catch (IllegalStateException e) {
	        e.printStackTrace();
	    }
		mStatus = PAUSED;
	}

	public void resume() {
		try {
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mStatus = PLAYING;
	}

	public void stop() {
		// Calls stop only while playing. Any exception, including one from isPlaying, is
		// swallowed, and the status becomes STOPPED either way.
		try{
			if(mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
		}catch(Exception ignore){}
		mStatus = STOPPED;
	}

	/**
	 * Keeps the same AudioPlayer instance, so a later setDataSource can reuse it.
	 */
	public void release() {
		stop();
		mIsInitialized = false;
	}

	/**
	 * Unlike the other controls, exceptions here reach the caller.
	 */
	public void prepare() throws IllegalStateException, IOException{
	    if(mMediaPlayer != null){
	        mMediaPlayer.prepare();
	    }
	}

	public void prepareAsync() throws IllegalStateException, IOException{
	    if(mMediaPlayer != null){
	        mMediaPlayer.prepareAsync();
	    }
	}

	public boolean isPlaying() {
		boolean playing = false;
	    try {
            playing = mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
		return playing;
	}

	/**
	 * -1 after an error or before preparation; for example, just after reset this returns -1.
	 */
	public int duration() {
		if (mHasError) {
			return -1;
		} else {
			return (isInitialized() ? mMediaPlayer.getDuration():-1);
		}
	}

	/**
	 * Returns -1 after an error, 0 after stop, and otherwise the player's position, or 0 if that
	 * query threw.
	 */
	public int position() {
		if (mHasError) {
			return -1;
		} else {
			if (mStatus == STOPPED) {
				return 0;
			}
			int pos = 0;
			try {
                pos = mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
			return pos;
		}
	}

	/**
	 * Returns the requested position, not one read back from the player, or -1 after an error.
	 */
	public int seek(int whereto) {
		if (mHasError) {
			return -1;
		} else {
			try {
                mMediaPlayer.seekTo(whereto);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
			return whereto;
		}
	}
	
	public void setVolume(float vol_left, float vol_right) {
		// Not guarded, so an IllegalStateException reaches the caller.
		mMediaPlayer.setVolume(vol_left, vol_right);
	}

	public void setSessionId(int sessionid) {
	    if (mMediaPlayer == null) {
	        LogUtil.debug(TAG, "the mMediaPlayer is null ,can't set sessionid");
	    } else {
			mMediaPlayer.setAudioSessionId(sessionid);
	    }
	}

	/**
	 * Returns 0 below API level 9 (GINGERBREAD) or when the player throws IllegalStateException.
	 */
	public int getSessionId() {
	    int sessionid = 0;
	    try {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                sessionid = mMediaPlayer.getAudioSessionId();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
		return sessionid;
	}

}
