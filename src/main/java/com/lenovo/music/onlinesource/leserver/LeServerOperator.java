/*
 * Builds requests for a remote music service's user playlist, song, label and import endpoints and
 * routes each reply back to a caller's JsonCallback. Every public request method stores its
 * listener in the shared listener field, fills a RequestParams, and passes the operator itself to
 * request as the ResponseCallback; request hands the work to LeServerRunner. When the reply
 * arrives, onResponse parses it and chooses success or failure from its result field. Because each
 * call overwrites the listener field, a reply goes to whichever listener was set most recently on
 * that instance.
 */
package com.lenovo.music.onlinesource.leserver;

import android.util.Log;

import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;
import com.lenovo.music.utils.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeServerOperator extends BaseLeServer implements ResponseCallback {
	/**
	 * Holds the most recently created operator; getInstance replaces it on every call instead of
	 * reusing it.
	 */
	private static LeServerOperator instance = null;
	private JsonCallback listener;
	/**
	 * These are static, so credentials set through any instance apply to every instance. Both
	 * start empty, and RequestParams.add drops empty values, so uid and access_token are left out
	 * of requests made before setAccessToken runs.
	 */
	private static String accessToken = "";
	private static String accessUid = "";

	public static synchronized LeServerOperator getInstance() {
		Log.d("LeServerOperator", "mInstance = " + instance);
		instance = new LeServerOperator();
		return instance;
	}

	public void setAccessToken(String uid, String token){
		Log.d("LeServerOperator", "setAccessToken, uid = " + accessUid);
		accessToken = token;
		accessUid = uid;
	}

	public void addPlaylist(LeServerPlaylistEntity playlist, JsonCallback listener){
		String url = "http://music-server.example/music/music/addUserSongLists";
		this.listener = listener;
		RequestParams params = new RequestParams();
		String playlistJ = playlist.toJsonString();
		
		params.add("uid", accessUid);
		params.add("access_token", accessToken);
		try {
			// Percent-encodes the playlist JSON before it becomes postData; if the encoding fails,
			// the raw JSON text is sent instead.
			playlistJ = URLEncoder.encode(playlistJ, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.add("postData", playlistJ);
		
		request(url, params, "POST", this);
	}
	
	//b) 获取用户歌单列表
	public void getPlaylists(JsonCallback listener){
		String url = "http://music-server.example/music/music/getUserSongLists";
		this.listener = listener;
		RequestParams params = new RequestParams();
		
		params.add("uid", accessUid);
		params.add("access_token", accessToken);
		
		Log.d("LeServerOperator", "getPlayListFromLeServer uid= " + accessUid);
		request(url, params, "POST", this);
	}
	
	//c) 删除用户歌单
	public void deletePlaylists(JsonCallback listener, String... ids){
		String url = "http://music-server.example/music/music/delUserSongLists";
		this.listener = listener;
		// Packs the ids into a JSON array string, so ids "a" and "b" become ["a","b"]; with no ids
		// the postData is "[]".
		JSONArray idArray = new JSONArray();
		for(int i = 0; i < ids.length; i++){
			idArray.put(ids[i]);
		}
		
		Log.d("LeServerOperator", idArray.toString());
		
		RequestParams params = new RequestParams();
		
		params.add("uid", accessUid);
		params.add("access_token", accessToken);
		params.add("postData", idArray.toString());
		
		request(url, params, "POST", this);
	}
	
	//d) 添加歌曲到用户歌单
	public void addSongs(ArrayList<LeServerSongEntity> songlist, JsonCallback listener){
		String url = "http://music-server.example/music/music/addUserSongs";
		this.listener = listener;
		
		RequestParams params = new RequestParams();
		
		params.add("uid", accessUid);
		params.add("access_token", accessToken);
		// Each song becomes a JSON object with seven keys. A JSONException leaves that object
		// partly filled, but it is still added to the array. Unlike addPlaylist, the array is sent
		// as plain JSON text without percent-encoding.
		JSONArray songArray = new JSONArray();
		for(LeServerSongEntity song : songlist){
			JSONObject songJson = new JSONObject();
			try {
				songJson.put("id", song.getId());
				songJson.put("title", song.getTitle());
				songJson.put("album", song.getAlbum());
				songJson.put("artist", song.getArtist());
				songJson.put("bitRate", song.getBitRate());
				songJson.put("picUrl", song.getPicUrl());
				songJson.put("baiduId", song.getBaiduId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			songArray.put(songJson);
		}
		params.add("postData", songArray.toString());
		
		request(url, params, "POST", this);
	}
	
	//e) 删除用户歌单中的歌曲
	public void deleteSongs(JsonCallback listener, String... ids){
		String url = "http://music-server.example/music/music/delUserSongs";
		this.listener = listener;
		JSONArray idArray = new JSONArray();
		for(int i = 0; i < ids.length; i++){
			idArray.put(ids[i]);
		}
		RequestParams params = new RequestParams();
		
		params.add("uid", accessUid);
		params.add("access_token", accessToken);
		params.add("postData", idArray.toString());
		
		request(url, params, "POST", this);
	}
	
	//f) 获取用户歌单中的歌曲
	public void getSongs(JsonCallback listener){
		String url = "http://music-server.example/music/music/getUserSongs";
		this.listener = listener;
		RequestParams params = new RequestParams();
		
		params.add("uid", accessUid);
		params.add("access_token", accessToken);
		LogHelper.info("LeServerOperator", "2 uid = " + accessUid);
		request(url, params, "POST", this);
	}
	
	//g) 获取云服务中的分类标签
	public void getLabels(JsonCallback listener){
		String url = "http://music-server.example/music/music/getLabels";
		this.listener = listener;
		RequestParams params = new RequestParams();
		
		// A millisecond timestamp goes through the long overload of add, which does no filtering,
		// so this request always carries that one parameter and no credentials.
		params.add("time", new Date().getTime());
		request(url, params, "GET", this);
	}
	
	//h) 导入乐服务百度用户歌单
	public void importBaiduData(String baiduToken, JsonCallback listener){
		String url = "http://music-server.example/music/music/importBaiduUserData";
		this.listener = listener;
		RequestParams params = new RequestParams();
		
		params.add("uid", accessUid);
		params.add("access_token", accessToken);
		// The token is sent as postData and is dropped if null or empty. Unlike the other user
		// calls, this one uses GET.
		params.add("postData", baiduToken);
		
		request(url, params, "GET", this);
	}

	/**
	 * Swaps the host for the configured one, then gives the call to LeServerRunner, which only
	 * submits a job; the outcome is reported later through listener.onResponse.
	 */
	protected void request(String url, RequestParams params, String httpMethod, ResponseCallback listener) {
		// The system property leserver.host, when set, replaces the host named in each method.
		url = url.replace("http://music-server.example", System.getProperty("leserver.host", "http://music-server.example"));
		Log.d("TAG", "request to URL:" + url + " start!\n");
		LeServerRunner.execute(url, params, httpMethod, listener);
		Log.d("TAG", "request to URL:" + url + " end! Wait response...........\n");
	}

	@Override
	public void onResponse(String response) {
		JSONObject result;
		try {
			if (response == null) {
				Log.d("LeServerOperator", "response == null");
				listener.onFailure(null);
				return;
			} else {
				result = new JSONObject(response);
			}
			int resultCode = result.optInt("result");
			LogHelper.info("", "resultCode = " + resultCode);
			if (resultCode == 0) {
				listener.onSuccess(result);
			} else {
				listener.onFailure(result);
			}
		} catch (JSONException e) {
			listener.onFailure(null);
			e.printStackTrace();
		}
	}
}
