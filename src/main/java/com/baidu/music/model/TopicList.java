/*
 * Parses the "albumList" array into Topic entries and keeps "total" as text.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 专题列表: "albumList" and "total".
 */
public class TopicList extends BaseObject {

    public String mCount;

    private List<Topic> mItems;

    public List<Topic> getItems() {
        return mItems;
    }

    /**
     * Returns the topic count, not their summed estimates.
     */
    public long calculateMemSize() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    protected void parse(JSONObject obj) {
        mItems = new JSONHelper<Topic>().parseJSONArray(obj.optJSONArray("albumList"), new Topic());
        // A missing "total" gives an empty string, not null.
        mCount = obj.optString("total");
    }
}
