/*
 * Keeps the "nums" text as given and parses each entry of the "artist" array into an Artist.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 歌手列表: "nums" and the "artist" array.
 */
public class ArtistList extends BaseObject {

    public String mNum;

    private List<Artist> mItems;

    public List<Artist> getItems() {
        return mItems;
    }

    /**
     * Sums each artist's estimate. mNum is not counted, and no items gives 0.
     */
    public long calculateMemSize() {
        long size = 0;
        if (mItems != null) {
            for (Artist a : mItems) {
                size += a.calculateMemSize();
            }
        }
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        mNum = obj.optString("nums");
        mItems = new JSONHelper<Artist>().parseJSONArray(obj.optJSONArray("artist"), new Artist());
    }
}
