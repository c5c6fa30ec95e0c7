/*
 * Reads a radio category's title and id and parses its "channellist" entries into Channel objects.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 电台分类: title, cid and its "channellist".
 */
public class Radio extends BaseObject {

    public String mId;
    public String mTitle;

    private List<Channel> mItems;

    public List<Channel> getItems() {
        return mItems;
    }

    /**
     * Counts only the title length; the channels are not added.
     */
    public long calculateMemSize() {
        return mTitle == null ? 0 : mTitle.length();
    }

    @Override
    protected void parse(JSONObject obj) {
        mTitle = obj.optString("title");
        mId = obj.optString("cid");
        mItems = new JSONHelper<Channel>().parseJSONArray(obj.optJSONArray("channellist"), new Channel());
    }
}
