/*
 * Models one album parsed from a JSON response, with an optional track list. BaseObject2.parseJson
 * reads the error fields and then calls parseFields here. parseFields reads album metadata from
 * either a nested albumInfo object or the root, and builds Music2 items from the root's songlist
 * array through JsonListParser. copy and clone go through ModelCopier, and reset resets each track
 * and clears the list before restoring the base error code.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lenovo.music.onlinesource.parser.JsonListParser;

public class Album2 extends BaseObject2 {

	/**
	 * 前缀:artist_
	 */
	public String      artistId;
	
    /**
     * 唯一ID
     */
    public String      albumId;

    /**
     * 前缀:artist_
     */
    public String      artistUid;

    public String      artistName;

    /**
     * 专辑名称 
     */
    public String      title;

    /**
     * 数量
     */
    public int musicCount;

    /**
     * 描述 
     */
    public String      description;

    /**
     * 发布日期
     */
    public String      publishTime;

    /**
     * 前缀:pic_
     */
    public String      picSmall;

    /**
     * 前缀:pic_
     */
    public String      picBig;

    /**
     * 前缀:pic_
     */
    public String      picLarge;

    /**
     * 发行公司
     */
    public String      publisher;

    /**
     * 音乐列表
     */
    public List<Music2> musicList;

    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Add mItems.
     *
     * @param music
     */
    public void addMusic(Music2 music) {
        // Creates the list on first use, so adding works even when parsing never set one.
        if (musicList == null) {
        	musicList = new ArrayList<Music2>();
        }

        musicList.add(music);
    }

    /**
     * @return the mItems
     */
    public List<Music2> getMusicList() {
        return musicList;
    }

    /**
     * Returns the songs_total value from the response. This can differ from musicList's size,
     * because the list is filled separately.
     */
    public int getMusicCount() {
		return musicCount;
	}

    public void setMusicList(List<Music2> musics) {
        this.musicList = musics;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Album [mErrorCode=" + errorCode + ", mErrorDescription="
                + errorDescription + ", mAlbumId=" + albumId + ", mArtistUid="
                + artistUid + ", mArtist=" + artistName + ", mTitle=" + title
                + ", mArtistId=" + artistId + ", mMusicCount=" + musicCount
                + ", mDescription=" + description + ", mPublishTime="
                + publishTime + ", mPicSmall=" + picSmall + ", mPicBig="
                + picBig + ", mPublisher="
                + publisher + ", mItems=" + musicList + "]";
    }

    @Override
    public void parseFields(JSONObject obj) {
        // Metadata may be wrapped in albumInfo or sit at the top level, and falling back to obj
        // lets one parser handle both layouts.
        JSONObject jsonObj = obj.optJSONObject("albumInfo");

        if (jsonObj == null) {
            jsonObj = obj;
        }

        // optString returns an empty string rather than null for a missing key. trim turns an id
        // such as " 123 " into "123".
        this.albumId = jsonObj.optString("album_id");

        if (this.albumId != null) {
            this.albumId = this.albumId.trim();
        }

        this.title = jsonObj.optString("title");
        this.artistName = jsonObj.optString("author");
        // optInt returns 0 when songs_total is missing or not numeric.
        this.musicCount = jsonObj.optInt("songs_total");
        this.publishTime = jsonObj.optString("publishtime");
        this.picSmall = jsonObj.optString("pic_small");
        this.picBig = jsonObj.optString("pic_big");
        this.description = jsonObj.optString("info");
        this.publisher = jsonObj.optString("publishcompany");
        this.artistUid = jsonObj.optString("artist_ting_uid");
        this.artistId = jsonObj.optString("artist_id");
        this.picLarge = jsonObj.optString("pic_s1000");

        // songlist is read from obj, not jsonObj, so with an albumInfo wrapper the tracks are
        // expected beside it at the root. When the key is absent, musicList keeps what it already
        // held.
        if (obj.has("songlist")) {
            JSONArray array = obj.optJSONArray("songlist");
            JsonListParser<Music2> plugin = new JsonListParser<Music2>();

            List<Music2> items = plugin.parseList(array, new Music2());
            setMusicList(items);
        }
    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyAlbum(this);
    }

    @Override
    public void reset() {
        // Each track is reset before the list is cleared, so anyone else holding these Music2
        // objects sees them reset. The list object itself is kept, now empty.
        if (musicList != null && musicList.size() > 0) {
            for (Music2 i : musicList) {
                i.reset();
            }

            musicList.clear();
        }

        super.reset();
    }
}
