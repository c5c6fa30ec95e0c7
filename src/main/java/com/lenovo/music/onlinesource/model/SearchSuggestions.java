/*
 * Collects search suggestion strings from a "suggestion_list" array, skipping JSON null entries
 * and blank ones. The list is created with the object, so addSuggestion works before any parsing.
 * reset empties the list in place before calling super.reset().
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;

import com.lenovo.music.onlinesource.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @brief 搜索建议列表
 */
public class SearchSuggestions extends BaseObject2 {

    /**搜索建议词汇链表*/
    public ArrayList<String> suggestions = new ArrayList<String>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     *
     * @param dlid 将搜索建议词汇添加到链表中
     */
    public void addSuggestion(String dlid) {
        suggestions.add(dlid);
    }

    /**
     *
     * @return 搜索建议词汇链表
     */
    public ArrayList<String> getSuggestions() {
        return suggestions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseFields(JSONObject obj) {
        // Parsing appends to the existing list rather than replacing it, so calling parseFields
        // twice without a reset keeps the earlier suggestions as well. A null obj or a missing key
        // leaves the list unchanged.
        if (obj != null && obj.has("suggestion_list")) {
            JSONArray array = obj
                    .optJSONArray("suggestion_list");
            if (array != null) {
                int size = array.length();

                String info = null;

                for (int i = 0; i < size; i++) {
                    // JSON null entries are skipped; an entry is only added when StringUtils.isBlank(info) is
                    // false.
                    if (!array.isNull(i)) {
                        try {
                            info = array.getString(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(!StringUtils.isBlank(info)){
                            this.addSuggestion(info);
                        }
                    }
                }
            }
        }
    }
    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyStringList(this);
    }

    @Override
    public void reset() {

        // The size check only skips clear on a list that is already empty; super.reset() runs in
        // every case.
        if (getSuggestions() != null && getSuggestions().size() > 0) {
            getSuggestions().clear();
        }
        super.reset();
    }
}
