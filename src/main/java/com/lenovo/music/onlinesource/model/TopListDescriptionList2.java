/*
 * Wraps a list of TopListDescription2 entries that JsonListParser parses from the "desc" array.
 * setDescriptions replaces the list and addDescription creates it on first use. reset resets each
 * entry, clears the list in place and then calls super.reset().
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.List;

import com.lenovo.music.onlinesource.parser.JsonListParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * @brief 排行榜描述列表
 */
public class TopListDescriptionList2 extends BaseObject2 {

    /**排行榜描述链表*/
    public List<TopListDescription2> descriptions;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     *
     * @param items 排行榜描述链表
     */
    public void setDescriptions(List<TopListDescription2> items) {
        this.descriptions = items;
    }

    /**
     *
     * @param tid 排行榜描述添加至链表
     */
    public void addDescription(TopListDescription2 tid) {
        if (descriptions == null) {
            descriptions = new ArrayList<TopListDescription2>();
        }
        descriptions.add(tid);
    }

    /**
     *
     * @return 排行榜描述链表
     */
    public List<TopListDescription2> getDescriptions() {
        return descriptions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Lists only the descriptions, without errorCode or errorDescription.
        return "TopListDescriptionList [mItems=" + descriptions + "]";
    }

    /**
     * The parser's result replaces descriptions outright, so entries added earlier with
     * addDescription are dropped. When "desc" is absent or not an array, optJSONArray passes null
     * to the parser.
     */
    @Override
    protected void parseFields(JSONObject obj) {

        JSONArray array = obj.optJSONArray("desc");
        JsonListParser<TopListDescription2> listParser = new JsonListParser<TopListDescription2>();
        List<TopListDescription2> items = listParser.parseList(array, new TopListDescription2());
        setDescriptions(items);

    }
    
    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyTagList(this);
    }

    @Override
    public void reset() {
        if (descriptions != null && descriptions.size() > 0) {
            for (TopListDescription2 i : descriptions) {
                i.reset();
            }
            descriptions.clear();
        }
        super.reset();
    }
}
