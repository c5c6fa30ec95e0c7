/*
 * Models one playlist and its songs. parseFields fills it from JSON, toJsonObject writes it back
 * as a bare object and toJsonString as a one-element array, and it travels between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order. copy gives a playlist with its own song list, and reset clears that list
 * before the base reset runs.
 */
package com.lenovo.music.onlinesource.leserver.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.music.onlinesource.model.BaseObject2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeServerPlaylistEntity extends BaseObject2 implements Parcelable {
	private String id;
	private String title;
	private String imgUrl;

	private String createTime;
	private List<LeServerSongEntity> songs;
	private String description;
	private String labels;
	private String baiduCollectFlag;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
	
	public LeServerPlaylistEntity() {
		super();
		// The no-arg and field constructors both set error code 50000; the Parcel constructor
		// doesn't.
		this.setErrorCode(50000);
	}

	public LeServerPlaylistEntity(String id, String title, String mPicUrl,
			String createTime, String tag, String desc,String baiduCollectFlag,
			ArrayList<LeServerSongEntity> songlist) {
		super();
		this.setFields(id, title, mPicUrl, createTime, tag, desc,baiduCollectFlag,songlist);
		this.setErrorCode(50000);
	}

	/**
	 * Maps the parameters onto fields: mPicUrl goes to imgUrl, tag to labels and desc to
	 * description. The song list is kept by reference, not copied.
	 */
	private void setFields(String id, String title, String mPicUrl,
			String createTime, String tag, String desc,String baiduCollectFlag, ArrayList<LeServerSongEntity> songlist) {
		this.id = id;
		this.title = title;
		this.imgUrl = mPicUrl;
		this.createTime = createTime;
		this.labels = tag;
		this.baiduCollectFlag = baiduCollectFlag;
		this.description = desc;
		this.songs = songlist;

	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public List<LeServerSongEntity> getSongs() {
		return songs;
	}

	public String getLabels() {
		return labels;
	}

	public String getDescription() {
		return description;
	}

	public String toJsonString() {
		// The output is a JSON array holding one playlist object, e.g.
		// [{"id":"1","title":"T",...,"songs":[]}]. put with a null value leaves that key out.
		JSONArray jPlaylistArray = new JSONArray();
		JSONObject jPlaylist = new JSONObject();
		try {
			jPlaylist.put("id", this.id);
			jPlaylist.put("title", this.title);
			jPlaylist.put("imgUrl", this.imgUrl);
			jPlaylist.put("createTime", this.createTime);
			jPlaylist.put("labels", this.labels);
			jPlaylist.put("description", this.description);
			jPlaylist.put("baiduCollectFlag", this.baiduCollectFlag);

			JSONArray jSonglistArray = new JSONArray();
			// A null song list still yields "songs": []. Each song contributes the same seven keys
			// that toJsonObject writes.
			for (LeServerSongEntity song : songs != null ? songs : new ArrayList<LeServerSongEntity>()) {
				JSONObject jSonglist = new JSONObject();
				jSonglist.put("id", song.getId());
				jSonglist.put("title", song.getTitle());
				jSonglist.put("album", song.getAlbum());
				jSonglist.put("artist", song.getArtist());
				jSonglist.put("bitRate", song.getBitRate());
				jSonglist.put("picUrl", song.getPicUrl());
				jSonglist.put("baiduId", song.getBaiduId());
				jSonglistArray.put(jSonglist);
			}
			jPlaylist.put("songs", jSonglistArray);

			jPlaylistArray.put(jPlaylist);
		} catch (JSONException e) {
			// On a JSONException the trace is printed and whatever was built is returned; this is
			// "[]" if the playlist object was never added.
			e.printStackTrace();
		}

		return jPlaylistArray.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// The order is id, title, createTime, imgUrl, songs, description, labels,
		// baiduCollectFlag. The Parcel constructor reads in exactly this order, so changing one
		// side alone shifts every later value.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(createTime);
		dest.writeString(imgUrl);
		dest.writeList(songs);
		dest.writeString(description);
		dest.writeString(labels);
		dest.writeString(baiduCollectFlag);
	}

	/**
	 * Android calls the raw newArray and createFromParcel, which forward to the typed createArray
	 * and fromParcel.
	 */
	public static final Parcelable.Creator<LeServerPlaylistEntity> CREATOR = new Parcelable.Creator() {
		public LeServerPlaylistEntity[] createArray(int size) {
			return new LeServerPlaylistEntity[size];
		}

		public LeServerPlaylistEntity fromParcel(Parcel source) {
			return new LeServerPlaylistEntity(source);
		}

		@Override
		public Object[] newArray(int size) {
			return this.createArray(size);
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}
	};

	@SuppressWarnings("unchecked")
	public LeServerPlaylistEntity(Parcel source) {
		id = source.readString();
		title = source.readString();
		createTime = source.readString();
		imgUrl = source.readString();
		// The song class's loader lets readArrayList rebuild each LeServerSongEntity from the
		// class name it stored.
		songs = source.readArrayList(LeServerSongEntity.class
				.getClassLoader());
		description = source.readString();
		labels = source.readString();
		baiduCollectFlag = source.readString();
	}

	@Override
	protected void parseFields(JSONObject json) {
		if (json != null) {
			// An absent key becomes "" instead of null.
			id = json.optString("id", "");
			title = json.optString("title", "");
			imgUrl = json.optString("imgUrl", "");
			createTime = json.optString("createTime", "");
			labels = json.optString("labels", "");
			description = json.optString("description", "");
			baiduCollectFlag = json.optString("baiduCollectFlag", "");

			JSONArray songArray = json.optJSONArray("songs");
			// The list is replaced on every parse, so earlier songs are dropped rather than
			// appended to.
			songs = new java.util.ArrayList<LeServerSongEntity>();
			for (int i = 0; songArray != null && i < songArray.length(); i++) {
				// An item that isn't a JSON object gives null from optJSONObject; fromJson then
				// leaves that song's fields null, but the song is still added. fromJson returns
				// null, so the local instance is what gets kept.
				LeServerSongEntity songInfo = new LeServerSongEntity();
				songInfo.fromJson(songArray.optJSONObject(i));
				songs.add(songInfo);
			}
		}
	}

	/**
	 * Builds the bare playlist object that LeServerPlaylistListEntity.toJsonString uses. Its keys
	 * and song mapping match toJsonString, and on a JSONException it returns the partly filled
	 * object.
	 */
	protected JSONObject toJsonObject() {
		JSONObject jPlaylist = new JSONObject();
		try {
			jPlaylist.put("id", id);
			jPlaylist.put("title", title);
			jPlaylist.put("imgUrl", imgUrl);
			jPlaylist.put("createTime", createTime);
			jPlaylist.put("labels", labels);
			jPlaylist.put("description", description);
			jPlaylist.put("baiduCollectFlag", this.baiduCollectFlag);

			JSONArray jSonglistArray = new JSONArray();
			for (LeServerSongEntity song : songs != null ? songs : new ArrayList<LeServerSongEntity>()) {
				JSONObject jSonglist = new JSONObject();
				jSonglist.put("id", song.getId());
				jSonglist.put("title", song.getTitle());
				jSonglist.put("album", song.getAlbum());
				jSonglist.put("artist", song.getArtist());
				jSonglist.put("bitRate", song.getBitRate());
				jSonglist.put("picUrl", song.getPicUrl());
				jSonglist.put("baiduId", song.getBaiduId());
				jSonglistArray.put(jSonglist);
			}
			jPlaylist.put("songs", jSonglistArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jPlaylist;

	}

	@Override
	public BaseObject2 copy() {
		LeServerPlaylistEntity mBaseObject = (LeServerPlaylistEntity) super
				.copy();

		// This is a fresh song list holding the same song objects, so a reset on the copy or on
		// the original doesn't empty the other's list.
		List<LeServerSongEntity> msonglists = new ArrayList<LeServerSongEntity>();
		if (mBaseObject.songs != null)
			msonglists.addAll(mBaseObject.songs);
		mBaseObject.songs = msonglists;

		return mBaseObject;
	}

	@Override
	public void reset() {
		// Clears in place, which also empties the list passed to the constructor or returned by
		// getSongs.
		if (this.songs != null&&this.songs.size()>0) {
			this.songs.clear();
		}
		super.reset();
	}
}
