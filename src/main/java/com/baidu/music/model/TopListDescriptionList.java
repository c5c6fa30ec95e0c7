/*
 * Parses each entry of the "desc" array into a TopListDescription.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 榜单描述列表: the "desc" array.
 */
public class TopListDescriptionList extends BaseObject {

    private List<TopListDescription> mItems;

    public List<TopListDescription> getItems() {
        return mItems;
    }

    /**
     * Returns how many descriptions were read, or 0 when none were, rather than their text
     * lengths.
     */
    public long calculateMemSize() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    protected void parse(JSONObject obj) {
        mItems = new JSONHelper<TopListDescription>().parseJSONArray(obj.optJSONArray("desc"),
                new TopListDescription());
    }
}
