/*
 * Declares the callback shapes used for server replies. The top-level pair receives the parsed
 * JSON reply after each LeServerOperator request. The nested abstract classes cover cancel, start,
 * item and detail results, and each pairs a success hook with a failure hook that takes an error
 * code and message. The nested ListCallback interface has only a success hook.
 */
package com.lenovo.music.onlinesource.leserver;

import com.lenovo.music.onlinesource.leserver.entity.LeServerCategoryListEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistListEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongListEntity;

import org.json.JSONObject;

public interface JsonCallback {
	public void onSuccess(JSONObject response);
	/**
	 * Receives the whole parsed reply when its result field is nonzero, or null when no reply
	 * arrived or it was not valid JSON.
	 */
	public void onFailure(JSONObject response);
	
	public abstract class CancelCallback{
		public abstract void onCancel();
		public abstract void onFailure(String errorCode, String errorMessage);
	}
	public abstract class StartCallback{
		public abstract void onStart();
		public abstract void onFailure(String errorCode, String errorMessage);
	}
	public abstract class ItemCallback{
		public abstract void onSuccess(LeServerPlaylistListEntity playlist);
		public abstract void onFailure(String errorCode, String errorMessage);
	}
	public abstract class DetailCallback{
		public abstract void onSuccess(LeServerSongListEntity cards);
		public abstract void onFailure(String errorCode, String errorMessage);
	}
	public static interface ListCallback{
		public void onSuccess(LeServerCategoryListEntity categories);
	}

}
