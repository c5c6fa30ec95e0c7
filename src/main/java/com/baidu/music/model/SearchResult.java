/*
 * Reads a search response: the query and related words, the songs, the total from "pages", and an
 * artist and an album when those objects are present.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 搜索结果: the query, its songs ("song_list"), the total (pages.total), and the matching artist
 * and album when there is one.
 */
public class SearchResult extends BaseObject {

    public String mQuery;
    public String mRsWords;
    public String mCount;
    public Artist mArtist;
    public Album mAlbum;

    private List<Music> mItems;

    public List<Music> getItems() {
        return mItems;
    }

    /**
     * Counts only the songs; artist and album are left out.
     */
    public long calculateMemSize() {
        long size = 0;
        if (mItems != null) {
            for (Music m : mItems) {
                size += m.calculateMemSize();
            }
        }
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        mQuery = obj.optString("query");
        mRsWords = obj.optString("rs_words");
        // Without "song_list", mItems keeps its earlier value, which is null on a new object.
        if (obj.has("song_list")) {
            mItems = new JSONHelper<Music>().parseJSONArray(obj.optJSONArray("song_list"), new Music());
        }
        JSONObject pages = obj.optJSONObject("pages");
        if (pages != null) {
            mCount = pages.optString("total");
        }
        // The artist and album go through BaseObject.parse(String) on the object's text. Each
        // therefore gets its own error state and JSON text besides its fields.
        if (obj.optJSONObject("artist") != null) {
            mArtist = new Artist();
            mArtist.parse(obj.optJSONObject("artist").toString());
        }
        if (obj.optJSONObject("album") != null) {
            mAlbum = new Album();
            mAlbum.parse(obj.optJSONObject("album").toString());
        }
    }
}
