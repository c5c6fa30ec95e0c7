/*
 * Reads an album count and an array of albums from one of several response layouts. It tries the
 * flat array keys first and then descends into the recommendation nesting, parsing each entry as
 * an Album.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专辑列表: "albumList"/"albumlist", or the recommended albums under plaze_album_list.RM.album_list.list.
 */
public class AlbumList extends BaseObject {

    private int mCount;

    private List<Album> mItems;

    public int getCount() {
        return mCount;
    }

    public List<Album> getItems() {
        return mItems;
    }

    /**
     * Starts at 4 and adds each album's estimate.
     */
    public long calculateMemSize() {
        long size = 4;
        if (mItems != null) {
            for (Album a : mItems) {
                size += a.calculateMemSize();
            }
        }
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        String count = obj.optString("nums");
        if (StringUtils.isBlank(count)) {
            count = obj.optString("albumnums");
        }
        // A non-blank count must be a decimal integer for Integer.parseInt. A blank one gives 0
        // here and is replaced by the list size below.
        mCount = StringUtils.isBlank(count) ? 0 : Integer.parseInt(count);
        JSONArray array = obj.optJSONArray("albumList");
        if (array == null) {
            array = obj.optJSONArray("albumlist");
        }
        // Each step down is taken only when its key exists, so a flat object with just "list" also
        // works.
        if (array == null) {
            if (obj.has("plaze_album_list")) {
                obj = obj.optJSONObject("plaze_album_list");
            }
            if (obj.has("RM")) {
                obj = obj.optJSONObject("RM");
            }
            if (obj.has("album_list")) {
                obj = obj.optJSONObject("album_list");
            }
            array = obj.optJSONArray("list");
        }
        mItems = new JSONHelper<Album>().parseJSONArray(array, new Album());
        // With no usable count, the list size is used: with "nums" and "albumnums" both blank and
        // three albums parsed, mCount becomes 3.
        if (mCount <= 0 && mItems != null) {
            mCount = mItems.size();
        }
    }
}
