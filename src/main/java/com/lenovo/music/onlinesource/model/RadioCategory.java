/*
 * Groups radio channels under one category, reading its title, its cid and a "channellist" array
 * straight from the given object, with no wrapper. The array goes to JsonListParser with a
 * Channel2 instance, and the resulting list replaces channels. addChannel creates the list on
 * first use, reset resets every channel before clearing, and copy delegates to ModelCopier.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.List;

import com.lenovo.music.onlinesource.parser.JsonListParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * @brief 电台类别
 */
public class RadioCategory extends BaseObject2 {

    /**类别标题*/
    public String title;

    /**标题下包含的电台列表链表*/
    public List<Channel2> channels;

    /**类别cid*/
    public String cid;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     *
     * @param dlid 添加类别下的电台信息
     */
    public void addChannel(Channel2 dlid) {
        if (channels == null) {
            channels = new ArrayList<Channel2>();
        }
        channels.add(dlid);
    }

    /**
     *
     * @return 类别下电台信息链表
     */
    public List<Channel2> getChannels() {
        return channels;
    }

    /**
     *
     * @param items 类别下电台信息链表
     */
    public void setChannels(List<Channel2> items) {
        this.channels = items;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "Radio [mErrorCode=" + errorCode + ", mErrorDescription="
                + errorDescription + ", mTitle=" + title + ", mType=" + cid + ", mItems=" + channels + "]";
    }

    /**
     * No exception is caught here. title and cid become empty strings when their keys are missing,
     * because optString is used, and a missing or non-array "channellist" reaches the parser as
     * null.
     */
    @Override
    protected void parseFields(JSONObject obj) {
        title = obj
                .optString("title");
        cid = obj
                .optString("cid");
        JSONArray array = obj
                .optJSONArray("channellist");
        JsonListParser<Channel2> listParser = new JsonListParser<Channel2>();
        List<Channel2> items = listParser.parseList(array, new Channel2());
        setChannels(items);

    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyPlaylistList(this);
    }

    /**
     * Channels are reset one by one before the in-place clear, and super.reset() runs afterward.
     */
    @Override
    public void reset() {
        if (channels != null && channels.size() > 0) {
            for (Channel2 i : channels) {
                i.reset();
            }
            channels.clear();
        }
        super.reset();
    }
}
