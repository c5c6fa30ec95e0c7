/*
 * Parses each entry of the "catalog" array into a Radio.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 电台列表: the "catalog" array.
 */
public class RadioList extends BaseObject {

    private List<Radio> mItems;

    public List<Radio> getItems() {
        return mItems;
    }

    /**
     * Returns the category count rather than a sum of their estimates.
     */
    public long calculateMemSize() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    protected void parse(JSONObject obj) {
        mItems = new JSONHelper<Radio>().parseJSONArray(obj.optJSONArray("catalog"), new Radio());
    }
}
