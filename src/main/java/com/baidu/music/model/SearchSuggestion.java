/*
 * Collects the non-blank words of "suggestion_list" in their order.
 */
package com.baidu.music.model;

import com.baidu.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索建议: the "suggestion_list" words.
 */
public class SearchSuggestion extends BaseObject {

    private List<String> mItems;

    public List<String> getItems() {
        return mItems;
    }

    /**
     * Sums the word lengths, so ["ab", "c"] gives 3.
     */
    public long calculateMemSize() {
        long size = 0;
        if (mItems != null) {
            for (String s : mItems) {
                size += s.length();
            }
        }
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        JSONArray array = obj.optJSONArray("suggestion_list");
        // No array leaves mItems null, while an empty array gives an empty list.
        if (array == null) {
            return;
        }
        mItems = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            String word = array.optString(i);
            // Blank entries are dropped, so ["a", "", "b"] gives ["a", "b"].
            if (!StringUtils.isBlank(word)) {
                mItems.add(word);
            }
        }
    }
}
