/*
 * Tracks one streaming playback at a time and turns it into a play-log URL. beginPlayAction copies
 * song fields from a Music into a new PlayAction, makes it current and starts its connect timer,
 * returning the id that callers pass to every later call. Every per-play method ignores an id that
 * does not match the current action. endPlayAction closes the play timer, builds the parameters
 * through the shared LogHelper and caches the full URL by id, holding at most ten. sendPlayLog
 * later sends that cached URL and removes it. The single instance, Context and LogHelper live in
 * static fields set by the first createInstance.
 */
package com.baidu.music.log;

import android.content.Context;

import com.baidu.music.model.Music;
import com.baidu.utils.LogUtil;
import com.baidu.utils.StringUtils;

import java.util.HashMap;

public class StreamPlayerLog {
	private static final String TAG = "StreamPlayerLog";
	static Context mContext;

	public PlayAction mCurPlayAction = null;
	private HashMap<Long, String> mPlayActionUrls;
	private static final int CACHE_PLAY_NUM = 10;
	private static StreamPlayerLog mLogController;

	/**
	 * Twenty minutes in milliseconds: 1000 * 60 * 20 = 1,200,000.
	 */
	public static final long MAX_PLAY_TIME = 1000 * 60 * 20;

	// play过程中的append
	public static final String TAG_TRACK_TITLE = "title";
	public static final String TAG_SINGER = "singer";
	public static final String TAG_SONG_UID = "suid";
	public static final String TAG_SONG_VERSION = "svs";
	public static final String TAG_PLAYED_TIME = "pt";

	public static final String TAG_TOTAL_TIME = "tt";
	public static final String TAG_SONG_IN_LIST = "list";

	private static LogHelper log;

	private StreamPlayerLog(Context context) {
		mContext = context;

		log = LogHelper.createInstance(mContext);

	}

	public static synchronized StreamPlayerLog createInstance(Context context) {
		if (mLogController == null) {
			mLogController = new StreamPlayerLog(context);
		}
		return mLogController;
	}

	public long beginPlayAction(Music mi) {
		if (mi == null) {
			// Ids start at 1, so passing -1 to the other methods never matches an action.
			return -1;
		} else {

			PlayAction paction = new PlayAction();
			paction.mPlaySongUid = mi.mId;
			paction.mPlaySinger = mi.mArtist;
			paction.mPlayAlbum = mi.mAlbumTitle;
			paction.mPlayTrackTitle = mi.mTitle;
			mCurPlayAction = paction;
			// Connect timing starts as soon as the action exists, so the connect duration runs
			// until endPlayConnect.
			beginPlayConnect(paction.mPlayId);
			return paction.mPlayId;
		}
	}

	public void endPlayAction(long playId) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}

		if (mPlayActionUrls == null) {
			mPlayActionUrls = new HashMap<Long, String>();
		}

		// A full cache or an id already cached stops here, before the play timer is closed.
		if (mPlayActionUrls.size() >= CACHE_PLAY_NUM) {
			return;
		}

		if (mPlayActionUrls.containsKey(playId)) {
            return;
		}

		// Closes any running play segment so that mPlayDuration is final before the parameters
		// read it.
		endPlay(playId);

		String params = getPlayParams(mCurPlayAction);
		if (StringUtils.isBlank(params)) {
			return;
		}

		String commonParam = log.getCommonUrl();
		String url = commonParam + params;
		mPlayActionUrls.put(playId, url);
		// Cleared only after the URL is stored, so a blank parameter string leaves the action
		// current.
		mCurPlayAction = null;

	}

	/**
	 * 记录播放时连接网络的开始
	 * 
	 * @param playId
	 */
	public void beginPlayConnect(long playId) {

		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		mCurPlayAction.beginConnect();
	}

	/**
	 * 记录播放时连接网络的结束
	 * 
	 * @param playId
	 */
	public void endPlayConnect(long playId, boolean connectResult) {

		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		mCurPlayAction.endConnect(connectResult);
	}

	/**
	 * 记录播放开始
	 * 
	 * @param playId
	 */
	public void beginPlay(long playId) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		mCurPlayAction.beginPlay();
	}

	/**
	 * 记录播放结束
	 * 
	 * @param playId
	 */
	public void endPlay(long playId) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		mCurPlayAction.endPlay();
	}

	/**
	 * 设置总时长
	 * 
	 * @param playId
	 * @param totaTime
	 */
	public void setTotalTime(long playId, long totaTime) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		// Converts to whole seconds: 245,700 ms gives 245.
		mCurPlayAction.mTotalTime = totaTime / 1000;
	}

	/**
	 * 设定暂停时长
	 * 
	 * @param playId
	 * @param pauseTime
	 */
	public void addPauseTime(long playId, long pauseTime) {

		// Non-positive pauses are ignored; positive ones are summed across calls.
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId
				|| pauseTime <= 0) {
			return;
		}
		LogUtil.debug(TAG, "in pause time = " + pauseTime + " playId = "
				+ playId);
		mCurPlayAction.mPauseTime = mCurPlayAction.mPauseTime + pauseTime;
	}

	/**
	 * 发送播放记录
	 * 
	 * @param playId
	 */
	public void sendPlayLog(long playId) {
		// An id with no cached URL gives a blank value and nothing is sent.
		if (mPlayActionUrls == null || mPlayActionUrls.size() == 0) {
			return;
		}
		String url = mPlayActionUrls.get(playId);
		LogUtil.debug(TAG, "++++sendPlayLog, playId " + playId + " url;" + url);
		if (StringUtils.isBlank(url))
			return;
		log.sendLog(url, "play");
		// The entry is removed after being handed to sendLog, so this method sends each cached URL
		// once.
		mPlayActionUrls.remove(playId);
	}

	/**
	 * 拼装url参数
	 */
	private String getPlayParams(PlayAction action) {
		String params = "";
		if (action == null) {
			return params;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("&");
		sb.append(log.getAction(LogHelper.ACTION_PLAY_TYPE)); // type
		sb.append("&");
		sb.append(log.getSongUid(action.mPlaySongUid)); // song uid
		sb.append("&");
		sb.append(log.getSongVersion(action.mPlaySongVersion)); // 播放song
		// version
		sb.append("&");
		sb.append(log.getSinger(action.mPlaySinger)); // 播放 singer
		sb.append("&");
		sb.append(log.getTrackTitle(action.mPlayTrackTitle)); // 播放的song
		// title
		sb.append("&");
		sb.append(log.getAlbum(action.mPlayAlbum)); // 播放的album
		sb.append("&");
		// Reports success unless endConnect recorded a failure; the flag stays false if no connect
		// start was recorded.
		sb.append(log.getSuccess(action.mIsConnectError ? false : true)); // 是否播放成功
		sb.append("&");
		sb.append(log.getConnectTime(action.mPlayConnectDuration));
		sb.append("&");
		sb.append(log.getBeginTime(action.mPlayStartTime)); // begin
		// time
		sb.append("&");
		// Only mPauseTime is divided by 1000 before the subtraction: 180 s played with 4,500 of
		// pause gives 180 - 4 = 176.
		sb.append(log.getPlayTime(action.mPlayDuration - action.mPauseTime
				/ 1000)); // playtime
		sb.append("&");
		sb.append(log.getFrom(action.mPlayFrom)); // play from
		sb.append("&");
		sb.append(log.getFrom2(action.mPlayFrom2)); // play 二级入口

		sb.append("&");
		sb.append(log.getTotalTime(action.mTotalTime));
		sb.append("&");
		sb.append(log.isLossless(action.mIsLossless)); // flac
		sb.append("&");
		sb.append(log.getFactory());
		sb.append("&");
		sb.append(log.getSdkVersion());
		params = sb.toString();
		return params;

	}

	/**
	 * One playback's timings and song fields; durations are stored in seconds and the timestamps
	 * in milliseconds.
	 */
	static class PlayAction {
		public static final int PLAY_STATE_NULL = 0;
		public static final int PlAY_STATE_CONNECT = 1;
		public static final int PLAY_STATE_PLAY = 2;
		/**
		 * Counter shared by all instances; the first action gets id 1.
		 */
		private static long mPlayIdx = 0;
		public boolean mIsConnectError;
		public boolean mIsLossless;
		private long mPlayId;
		public int mPlayState = PLAY_STATE_NULL;
		public long mPlayBeginTime = -1;
		public long mPlayStartTime = -1;
		public long mPlayDuration = 0;
		public long mPlayConnectBeginTime = 0;
		public long mPlayConnectDuration = 0;
		public long mTotalTime = 0;
		public String mPlaySongUid;
		public String mPlaySongVersion;
		public String mPlaySinger = "";
		public String mPlayTrackTitle = "";
		public String mPlayAlbum = "";
		public String mPlayFrom = "";
		public String mPlayFrom2 = "";
		public long mPauseTime = 0;

		public PlayAction() {
			mPlayIdx++;
			mPlayId = mPlayIdx;
			mPlayState = PLAY_STATE_NULL;
		}

		public void beginConnect() {
			mPlayState = PlAY_STATE_CONNECT;
			mPlayConnectBeginTime = System.currentTimeMillis();
		}

		/**
		 * The state advances only on success, but the duration and the error flag are recorded
		 * only when a connect start exists.
		 */
		public void endConnect(boolean connectResult) {

			if (connectResult) {
				mPlayState = PLAY_STATE_PLAY;
			}

			if (mPlayConnectBeginTime > 0) {
				long cur = System.currentTimeMillis();
				if (cur > mPlayConnectBeginTime) {
					// Rounded to the nearest second: 1,499 ms gives 1 and 1,500 ms gives 2.
					mPlayConnectDuration = (cur - mPlayConnectBeginTime + 500) / 1000;
				} else {
					// 无效数据
					mPlayState = PLAY_STATE_NULL;
				}
				mIsConnectError = !connectResult ? true : false;
			}

		}

		/**
		 * Each call restarts both timestamps; mPlayStartTime keeps the value for the begin-time
		 * parameter after endPlay zeroes mPlayBeginTime.
		 */
		public void beginPlay() {
			mPlayBeginTime = System.currentTimeMillis();
			mPlayStartTime = mPlayBeginTime;
		}

		/**
		 * Each segment adds its truncated seconds; zeroing the begin time makes a second endPlay
		 * without a new beginPlay add nothing.
		 */
		public void endPlay() {
			if (mPlayBeginTime > 0) {
				long cur = System.currentTimeMillis();
				long duration = (cur - mPlayBeginTime);
				if (duration > 0) {
					mPlayDuration += duration / 1000;
				}
				mPlayBeginTime = 0;
			}
		}
	}

}
