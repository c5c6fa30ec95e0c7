/*
 * Holds a page of Topic2 entries parsed from the "albumList" array, plus a total kept as raw text.
 * The count is converted only when getTotalCount is called, and reset resets each topic before
 * clearing the list.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.List;

import com.lenovo.music.onlinesource.parser.JsonListParser;
import com.lenovo.music.onlinesource.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * @brief 专辑列表
 */
public class TopicList2 extends BaseObject2 {

    /**总数*/
    public String totalCount;

    /**专辑链表*/
    public List<Topic2> topics;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     *
     * @param dlid 专辑添加至链表
     */
    public void addTopic(Topic2 dlid) {
        if (topics == null) {
            topics = new ArrayList<Topic2>();
        }
        topics.add(dlid);
    }

    /**
     *
     * @return 专辑链表
     */
    public List<Topic2> getTopics() {
        return topics;
    }
    /**
     *
     * @return 总数
     */
    public int getTotalCount(){
        // Parses the stored text on every call rather than caching it; e.g. "48" gives 48, and
        // blank text gives 0.
        return StringUtils.isBlank(totalCount) ? 0
                : Integer.parseInt(totalCount);
    }

    /**
     *
     * @param topicList 专辑链表
     */
    public void setTopics(List<Topic2> topicList) {
        this.topics = topicList;
    }

    @Override
    public String toString() {
        return "TopicList [mErrorCode=" + errorCode + ", mErrorDescription="
                + errorDescription + ", mTotalCount=" + totalCount + ", mItems="
                + topics + "]";
    }

    /**
     * Topics are parsed before the total is read. optString makes totalCount an empty string when
     * "total" is missing, so totalCount is not null after parsing.
     */
    @Override
    protected void parseFields(JSONObject obj) {

        JSONArray array = obj.optJSONArray("albumList");
        JsonListParser<Topic2> listParser = new JsonListParser<Topic2>();
        List<Topic2> items = listParser.parseList(array, new Topic2());
        setTopics(items);
        totalCount = obj.optString("total");
    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyCategoryList(this);
    }

    /**
     * Each Topic2.reset in turn resets its own songs, then this list is cleared in place and
     * super.reset() runs.
     */
    @Override
    public void reset() {
        if (topics != null && topics.size() > 0) {
            for (Topic2 i : topics) {
                i.reset();
            }
            topics.clear();
        }
        super.reset();
    }
}
