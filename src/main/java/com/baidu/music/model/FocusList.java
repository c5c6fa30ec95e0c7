/*
 * Parses each entry of the "pic" array into a FocusItem.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 焦点图列表: the "pic" array.
 */
public class FocusList extends BaseObject {

    private List<FocusItem> mItems;

    public List<FocusItem> getItems() {
        return mItems;
    }

    /**
     * Returns the item count, not a sum of string lengths as the item classes do.
     */
    public long calculateMemSize() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    protected void parse(JSONObject obj) {
        mItems = new JSONHelper<FocusItem>().parseJSONArray(obj.optJSONArray("pic"), new FocusItem());
    }
}
