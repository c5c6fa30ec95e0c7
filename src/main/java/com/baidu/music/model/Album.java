/*
 * Fills an album from a response object. Its fields come either from a nested "albumInfo" object
 * or from the object itself, and its songs come from "songlist" on the outer object. Each text
 * field missing from the JSON becomes an empty string, as org.json optString gives.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 专辑信息: the album fields (under "albumInfo" or at the top) and its "songlist".
 */
public class Album extends BaseObject {

    public String mAlbumId;
    public String mTitle;
    public String mArtist;
    public String mArtistId;
    public String mArtistUid;
    public int mMusicCount;
    public String mPublishTime;
    public String mPicSmall;
    public String mPicBig;
    public String mPic1000;
    public String mDescription;
    public String mPublisher;

    private List<Music> mItems;

    public List<Music> getItems() {
        return mItems;
    }

    public void setItems(List<Music> items) {
        mItems = items;
    }

    /**
     * Adds each song's own estimate to the title and description lengths. A title of "ab" with no
     * description and no songs gives 2.
     */
    public long calculateMemSize() {
        long size = 0;
        if (mItems != null) {
            for (Music m : mItems) {
                size += m.calculateMemSize();
            }
        }
        return size + (mTitle == null ? 0 : mTitle.length()) + (mDescription == null ? 0 : mDescription.length());
    }

    @Override
    protected void parse(JSONObject obj) {
        JSONObject json = obj.optJSONObject("albumInfo");
        if (json == null) {
            json = obj;
        }
        mAlbumId = json.optString("album_id").trim();
        mTitle = json.optString("title");
        mArtist = json.optString("author");
        mMusicCount = json.optInt("songs_total");
        mPublishTime = json.optString("publishtime");
        mPicSmall = json.optString("pic_small");
        mPicBig = json.optString("pic_big");
        mDescription = json.optString("info");
        mPublisher = json.optString("publishcompany");
        mArtistUid = json.optString("artist_ting_uid");
        mArtistId = json.optString("artist_id");
        mPic1000 = json.optString("pic_s1000");
        // The song list is read from obj, not from json, so it is found beside "albumInfo" as well
        // as in a flat object. Without it, mItems keeps its earlier value, which is null on a new
        // Album.
        if (obj.has("songlist")) {
            setItems(new JSONHelper<Music>().parseJSONArray(obj.optJSONArray("songlist"), new Music()));
        }
    }
}
