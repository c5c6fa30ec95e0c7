/*
 * Holds a list of playlists parsed from the "data" array of a JSON answer, plus its count, which
 * isEffective needs to be above zero. getPlaylists hands out a snapshot, copy duplicates each
 * playlist, and toJsonString writes the list back under "data" using each playlist's toJsonObject.
 */
package com.lenovo.music.onlinesource.leserver.entity;

import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.parser.JsonListParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeServerPlaylistListEntity extends BaseObject2 {
	List<LeServerPlaylistEntity> playlists = new java.util.ArrayList<LeServerPlaylistEntity>();
	/**
	 * Set by parseFields or setCount; setPlaylists leaves it unchanged.
	 */
	int count;

	public LeServerPlaylistListEntity() {
		super();
		this.setErrorCode(50000);
	}

	/**
	 * Usable data: a successful answer with at least one entry.
	 */
	public static boolean isEffective(LeServerPlaylistListEntity list) {
		return BaseObject2.isEffective(list) && list.count > 0;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<LeServerPlaylistEntity> getPlaylists() {
		// Returns a new list on each call, so callers can change it without touching this entity;
		// the playlists inside are shared.
		List<LeServerPlaylistEntity> temp = new ArrayList<LeServerPlaylistEntity>();
		if (playlists != null)
			temp.addAll(playlists);
		return temp;
	}

	public void setPlaylists(List<LeServerPlaylistEntity> songlists) {
		this.playlists = songlists;
	}

	@Override
	protected void parseFields(JSONObject obj) {
		if (obj != null) {
			JSONArray arr = obj.optJSONArray("data");
			JsonListParser<LeServerPlaylistEntity> mParser = new JsonListParser<LeServerPlaylistEntity>();
			List<LeServerPlaylistEntity> items = mParser.parseList(arr,
					new LeServerPlaylistEntity());

			this.playlists = items;
			// A null parse result counts as 0 entries.
			count = playlists == null ? 0 : playlists.size();
		}
	}

	public String toJsonString() {
		// The output shape is {"data":[{...},...]}. If a JSONException occurs, the partial object
		// is returned, possibly "{}".
		JSONObject jPlaylist = new JSONObject();
		try {
			JSONArray jSonglistArray = new JSONArray();
			for (LeServerPlaylistEntity m : getPlaylists()) {
				JSONObject obj = m.toJsonObject();
				if (obj != null) {
					jSonglistArray.put(obj);
				}
			}
			jPlaylist.put("data", jSonglistArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jPlaylist.toString();
	}

	@Override
	public BaseObject2 copy() {
		LeServerPlaylistListEntity mBaseObject = (LeServerPlaylistListEntity) super
				.copy();
		List<LeServerPlaylistEntity> msonglists = new java.util.ArrayList<LeServerPlaylistEntity>();
		// Each non-null playlist is copied on its own, so the copy shares no song lists with this
		// entity; null entries are dropped.
		if (this.playlists != null) {
			for (LeServerPlaylistEntity mm : this.playlists) {
				if (mm != null) {
					msonglists.add((LeServerPlaylistEntity) mm.copy());
				}
			}
		}

		mBaseObject.playlists = msonglists;
		return mBaseObject;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	@Override
	public void reset() {
		// Clears the held list in place. Lists from getPlaylists are copies and aren't affected,
		// but a list passed to setPlaylists is emptied.
		if (playlists != null&&playlists.size()>0) {
			playlists.clear();
		}
		super.reset();
	}
}
