/*
 * Builds query strings for usage-log entries (app start, first install, search result and lyric
 * fetch) and joins each to the common URL prefix from a shared LogHelper, which sends or stores
 * it. One instance is created through createInstance, whose constructor puts the Context and the
 * LogHelper in static fields that every later call reads. Lyric tracking follows one LyricAction
 * at a time: beginLyricConnect, endLyricConnect and endLyricAction act only when the given id
 * matches the current action. endLyricAction then turns the finished action into a full URL, kept
 * in a map keyed by id that grows to at most ten entries.
 */
package com.baidu.music.log;

import android.content.Context;

import com.baidu.utils.LogUtil;
import com.baidu.utils.NetworkUtils;
import com.baidu.utils.StringUtils;

import java.util.HashMap;

public class OnlineDataLog {

	static Context mContext;
	private static final String TAG = "OnlineDataLog";

	/**
	 * The lyric action in progress; every lyric method compares its id argument with this action's
	 * id and does nothing on a mismatch or when it is null.
	 */
	private LyricAction mCurLyricAction = null;
	/**
	 * Created on first use in endLyricAction; once it holds CACHE_LYRIC_NUM entries, no further
	 * URLs are added.
	 */
	private HashMap<Long, String> mLyricActionUrls;
	private static final int CACHE_LYRIC_NUM = 10;
	private static OnlineDataLog mLogController;
	private static final String KEY = "baiduting";

	public static final String TAG_SEARCH_RESULT = "hasresult";

	boolean mIsBuildingCache;

	private static LogHelper log;

	private OnlineDataLog(Context context) {
		mContext = context;
		log = LogHelper.createInstance(mContext);

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; after that the context
	 * argument is ignored.
	 */
	public static synchronized OnlineDataLog createInstance(Context context) {
		if (mLogController == null) {
			mLogController = new OnlineDataLog(context);
		}
		return mLogController;
	}

	
	
	
	/**
	 * 发送启动日志
	 */
	public void sendStartLog() {
		// The parameters are assembled and handed to sendLog on a new thread, so the caller
		// returns at once.
		new Thread() {
			@Override
			public void run() {
				String params = getStartParams(); // 拼装url
				String url = log.getCommonUrl() + params;
				log.sendLog(url, "start");
			}
		}.start();

	}

	/**
	 * 拼装搜索的url参数
	 */
	private String getSearchParam(boolean hasResult) {
		// For example, hasResult true gives "&" + the search action + "&hasresult=1".
		return "&" + log.getAction(LogHelper.ACTION_SEARCH_TYPE) + "&" + getSearchResult(hasResult);
	}

	private String getSearchResult(boolean hasResult) {
		StringBuilder sb = new StringBuilder();
		sb.append(TAG_SEARCH_RESULT);
		sb.append("=");
		if (hasResult) {
			sb.append(1);
		} else {
			sb.append(0);
		}
		return sb.toString();
	}

	/**
	 * 记录首次启动日志
	 */
	public void sendFirstLaunch() {
		// The first-launch flag is set whether the URL was sent or stored under the install type, so
		// the install entry is produced only once.
		if (log.isFirstLauch()) {
			String params = "&action=install";
			String url = log.getCommonUrl() + params;
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				log.sendLog(url, "install");
			} else {
				// 无网络时先存入数据库
				log.writeUrltoDb(LogHelper.ACTION_INSTALL_TYPE, url);
			}
			log.setFirstLaunch();
		}
	}

	/**
	 * 记录歌词播放动作
	 */
	public void endLyricAction(long lyricId, boolean loaded) {
		if (mCurLyricAction == null || lyricId != mCurLyricAction.mLyricId) {
			return;
		}
		mCurLyricAction.endLyricAction(loaded);
		if (mLyricActionUrls == null) {
			mLyricActionUrls = new HashMap<Long, String>();
		}

		// This check comes after the state update above, so a full cache still advances the
		// action's state but stores no URL and leaves the action current.
		if (mLyricActionUrls.size() >= CACHE_LYRIC_NUM) {
			return;
		}

		String params = getLyricParams(mCurLyricAction);
		if (StringUtils.isBlank(params)) {
			return;
		}

		String commonParam = log.getCommonUrl();
		String url = commonParam + params;
		mLyricActionUrls.put(lyricId, url);
		// Cleared only after the URL is stored; a blank parameter string leaves the action
		// current.
		mCurLyricAction = null;
	}

	/**
	 * 拼装url参数
	 */
	private String getLyricParams(LyricAction action) {
		// A null action yields the empty string, which endLyricAction treats as blank and skips.
		String params = ""; // 拼装url
		if (action == null) {
			return params;
		}
		// Success is reported only when the action reached the download-done state.
		params = "&" + log.getAction(LogHelper.ACTION_LYRIC_TYPE) + "&"
				+ log.getSongUid(Long.toString(action.mLyricSongUid)) + "&"
				+ log.getSongVersion(action.mLyricSongVersion) + "&"
				+ log.getSinger(action.mLyricSinger) + "&"
				+ log.getTrackTitle(action.mLyricTrackTitle) + "&"
				+ log.getAlbum(action.mLyricAlbum) + "&" + log.getSuccess(action.mLyricState == LyricAction.LYRIC_STATE_DL_DONE)
				+ "&" + log.getConnectTime(action.mLyricConnectDuration) + "&"
				+ log.getFrom(action.mLyricFrom) + "&"
				+ log.getFrom2(action.mLyricFrom2) + "&"
				+ log.getBeginTime(action.mLyricBeginTime);
		return params;

	}


	/**
	 * 记录歌词连接网络的开始
	 * 
	 * @param lyricId
	 */
	public void beginLyricConnect(long lyricId) {

		if (mCurLyricAction == null || lyricId != mCurLyricAction.mLyricId) {
			return;
		}
		mCurLyricAction.beginConnect();
	}

	/**
	 * 记录歌词连接网络的结束
	 * 
	 * @param lyricId
	 */
	public void endLyricConnect(long lyricId, boolean success) {

		if (mCurLyricAction == null || lyricId != mCurLyricAction.mLyricId) {
			return;
		}
		mCurLyricAction.endConnect(success);
	}

	/**
	 * 拼装url参数
	 */
	private String getStartParams() {
		String params = "&" + log.getAction(LogHelper.ACTION_START_TYPE) + "&"
				+ log.getSystemVersion() + "&" + log.getCarrior() + "&"
				+ log.getNetworkState() + "&" + log.getMarketChannel() + "&"
				+ log.getFirstLauncher();// 拼装url
		return params;

	}

	

	

	/**
	 * 歌词action的记录类
	 */
	static class LyricAction {
		/**
		 * States move NULL to CONNECT in beginConnect, to DL on a successful endConnect, and to
		 * DL_DONE in endLyricAction(true); failures reset to NULL.
		 */
		private static final int LYRIC_STATE_NULL = 0;
		private static final int LYRIC_STATE_CONNECT = 1;
		private static final int LYRIC_STATE_DL = 2;
		private static final int LYRIC_STATE_DL_DONE = 3;

		/**
		 * Counter shared by all instances; the first action gets id 1, and later ids increase by
		 * one.
		 */
		private static long mLyricIdx = 0;
		private long mLyricId;
		public int mLyricState = LYRIC_STATE_NULL;
		public long mLyricBeginTime = -1;
		public long mLyricConnectBegin = 0;
		public long mLyricConnectDuration = 0;
		public long mLyricSongUid = 0;
		public String mLyricSongVersion;
		public String mLyricSinger = "";
		public String mLyricTrackTitle = "";
		public String mLyricAlbum = "";
		public String mLyricFrom = "";
		public String mLyricFrom2 = "";

		public LyricAction() {
			mLyricIdx++;
			mLyricId = mLyricIdx;
			mLyricState = LYRIC_STATE_NULL;

		}

		public void beginConnect() {
			long cur = System.currentTimeMillis();
			mLyricState = LYRIC_STATE_CONNECT;
			mLyricConnectBegin = cur;
			// Begin time starts as the connect start and is replaced by the connect end when the
			// connection succeeds.
			mLyricBeginTime = cur;

		}

		public void endConnect(boolean success) {
			long cur = System.currentTimeMillis();
			if (success) {
				mLyricState = LYRIC_STATE_DL;
				// Success without a recorded connect start is treated as no valid data.
				if (mLyricConnectBegin <= 0) {
					mLyricState = LYRIC_STATE_NULL;
					mLyricBeginTime = 0;
					return;
				}

				if (cur > mLyricConnectBegin) {
					// Whole seconds, truncated: 2,900 ms gives 2.
					mLyricConnectDuration = (cur - mLyricConnectBegin) / 1000;
					mLyricBeginTime = cur;
				} else {
					mLyricState = LYRIC_STATE_NULL;
				}
			} else {
				mLyricState = LYRIC_STATE_NULL;
				mLyricBeginTime = 0;
			}
		}

		public void endLyricAction(boolean success) {
			// Only an action in DL can become DL_DONE; any other state is left unchanged, so
			// getLyricParams reports no success.
			if (mLyricState == LYRIC_STATE_DL) {
				LogUtil.debug(TAG, "+++endLyricAction,LYRIC_STATE_DL");
				if (success) {
					mLyricState = LYRIC_STATE_DL_DONE;
				}
			} else if (mLyricState == LYRIC_STATE_CONNECT) {
				LogUtil.debug(TAG, "+++endLyricAction,LYRIC_STATE_CONNECT");
				return;
			} else {
				LogUtil.debug(TAG, "+++endLyricAction,Lyric_STATE_NULL");
			}
		}
	}
}
