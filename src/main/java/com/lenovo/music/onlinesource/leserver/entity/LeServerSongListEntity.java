/*
 * Holds songs parsed from the "data" array of a JSON answer, plus their count, which isEffective
 * needs to be above zero. getSongs returns a snapshot, copy gives a fresh list of the same songs,
 * and toJsonString rebuilds {"data":[...]} from each song's JSON string.
 */
package com.lenovo.music.onlinesource.leserver.entity;

import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.parser.JsonListParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeServerSongListEntity extends BaseObject2 {
	List<LeServerSongEntity> songs = new java.util.ArrayList<LeServerSongEntity>();
	/**
	 * Set by parseFields or setCount; setSongs doesn't update it.
	 */
	int count;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	/**
	 * Usable data: a successful answer with at least one entry.
	 */
	public static boolean isEffective(LeServerSongListEntity list) {
		return BaseObject2.isEffective(list) && list.count > 0;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<LeServerSongEntity> getSongs() {
		// Returns a new list on every call; changes to it don't reach this entity, but the song
		// objects are shared.
		List<LeServerSongEntity> temp = new ArrayList<LeServerSongEntity>();
		if (songs != null)
			temp.addAll(songs);
		return temp;
	}

	public void setSongs(List<LeServerSongEntity> songlists) {
		this.songs = songlists;
	}

	@Override
	protected void parseFields(JSONObject obj) {
		if (obj != null) {
			JSONArray arr = obj.optJSONArray("data");
			JsonListParser<LeServerSongEntity> mParser = new JsonListParser<LeServerSongEntity>();
			List<LeServerSongEntity> items = mParser.parseList(arr,
					new LeServerSongEntity());

			this.songs = items;
			// A null parse result counts as 0 entries.
			this.count = songs == null ? 0 : songs.size();
		}
	}

	public String toJsonString() {
		JSONObject jPlaylist = new JSONObject();
		try {
			JSONArray jSonglistArray = new JSONArray();
			for (LeServerSongEntity song : getSongs()) {
				// Each song's string is parsed back into an object. A JSONException here skips the
				// rest of the loop and the "data" put, so the result is "{}".
				JSONObject jSonglist = new JSONObject(song.toJsonString());
				jSonglistArray.put(jSonglist);
			}
			jPlaylist.put("data", jSonglistArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jPlaylist.toString();
	}

	@Override
	public BaseObject2 copy() {
		LeServerSongListEntity mBaseObject = (LeServerSongListEntity) super
				.copy();
		// This is a fresh list with the same song objects, so a reset on either side won't empty
		// the other's list.
		List<LeServerSongEntity> msonglists = new ArrayList<LeServerSongEntity>();
		if (mBaseObject.songs != null)
			msonglists.addAll(mBaseObject.songs);
		mBaseObject.songs = msonglists;

		return mBaseObject;
	}

	@Override
	public void reset() {
		if (this.songs != null&&this.songs.size()>0) {
			this.songs.clear();
		}
		super.reset();
	}
}
