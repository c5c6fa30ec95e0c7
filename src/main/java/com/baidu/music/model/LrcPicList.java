/*
 * Parses the "songinfo" array inside "result" into LrcPic entries.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 歌词图片搜索结果: result.songinfo.
 */
public class LrcPicList extends BaseObject {

    private List<LrcPic> mItems;

    public List<LrcPic> getItems() {
        return mItems;
    }

    /**
     * Returns the number of hits, or 0 when none were read.
     */
    public long calculateMemSize() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    protected void parse(JSONObject obj) {
        JSONObject result = obj.optJSONObject("result");
        // Without a "result" object, mItems stays null, and a top-level "songinfo" is not looked
        // at.
        if (result != null) {
            mItems = new JSONHelper<LrcPic>().parseJSONArray(result.optJSONArray("songinfo"), new LrcPic());
        }
    }
}
