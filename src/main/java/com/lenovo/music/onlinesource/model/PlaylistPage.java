/*
 * Represents one page of playlist summaries parsed from a "result" object: the total count, a
 * havemore flag kept as an int, and Playlist2 entries that JsonListParser builds from the
 * "content" array. addItem and setItems change the list directly. reset resets each entry and
 * empties the list, and copy and clone go through ModelCopier.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.List;

import com.lenovo.music.onlinesource.parser.JsonListParser;
import com.lenovo.music.onlinesource.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @brief 歌单列表页
 */
public class PlaylistPage extends BaseObject2 {

    /**total*/
    private int total;

    /**havemore*/
    private int haveMore;

    /**歌单缩略信息链表*/
    private List<Playlist2> items;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     *
     * @return 本次请求的总的结果数
     */
    public int getTotal() {
        return total;
    }

    /**
     *
     * @param mTotal 本次请求的总的结果数
     */
    public void setTotal(int mTotal) {
        this.total = mTotal;
    }

    /**
     *
     * @return 能否有更多结果可以请求
     */
    public int getHaveMore() {
        return haveMore;
    }

    /**
     *
     * @param mHavemore 能否有更多结果可以请求
     */
    public void setHaveMore(int mHavemore) {
        this.haveMore = mHavemore;
    }

    /**
     *
     * @return 歌单缩略信息链表
     */
    public List<Playlist2> getItems() {
        return items;
    }

    /**
     *
     * @param mItems 歌单缩略信息链表
     */
    public void setItems(List<Playlist2> mItems) {
        this.items = mItems;
    }

    /**
     *
     * @param file 添加一个歌单到链表中
     */
    public void addItem(Playlist2 file) {
        if (items == null) {
            items = new ArrayList<Playlist2>();
        }
        items.add(file);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "MusicList [mErrorCode=" + errorCode + ", mErrorDescription="
                + errorDescription + "mTotal=" + total + "mHavemore="
                + haveMore + ", mItems=" + items + "]";
    }

    /**
     * A missing or non-object "result" makes getJSONObject throw JSONException, which is caught
     * and printed, so total, haveMore and items keep their previous values.
     */
    @Override
    protected void parseFields(JSONObject JsonObj) {
        try {
            JSONObject json = JsonObj
                    .getJSONObject("result");
            String totals = json.optString("total");
            // Blank text becomes 0; otherwise it is parsed, e.g. total "35" gives 35 and havemore
            // "1" gives 1.
            total = StringUtils.isBlank(totals) ? 0 : Integer.parseInt(totals);
            String havemores = json.optString("havemore");
            haveMore = StringUtils.isBlank(havemores) ? 0 : Integer
                    .parseInt(havemores);
            JSONArray array = json.optJSONArray("content");
            JsonListParser<Playlist2> listParser = new JsonListParser<Playlist2>();
            List<Playlist2> items = listParser.parseList(array, new Playlist2());
            setItems(items);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyTrackList(this);
    }

    /**
     * Each Playlist2 is reset before the list is cleared in place, then super.reset() handles the
     * inherited state. Callers holding the list from getItems see it emptied.
     */
    @Override
    public void reset() {
        if (items != null && items.size() > 0) {
            for (Playlist2 i : items) {
                i.reset();
            }
            items.clear();
        }
        super.reset();
    }
}
