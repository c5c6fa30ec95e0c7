/*
 * Reads a radio channel and its songs from a response. The fields come from "result" or
 * "channelinfo" when present, else from the object itself.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 电台频道 and its songs; the fields sit under "result" or "channelinfo" when present.
 */
public class Channel extends BaseObject {

    public String mName;
    public String mChannelId;
    public String mArtistId;
    public String mThumb;
    public String mMusicCount;

    private List<Music> mItems;

    public List<Music> getItems() {
        return mItems;
    }

    public long calculateMemSize() {
        long size = 0;
        if (mItems != null) {
            for (Music m : mItems) {
                size += m.calculateMemSize();
            }
        }
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        JSONObject info = obj;
        if (obj.has("result")) {
            info = obj.optJSONObject("result");
        }
        // Checked after "result", so "channelinfo" wins when both keys exist. A key whose value is
        // not an object makes info null, and parsing stops with every field unset.
        if (obj.has("channelinfo")) {
            info = obj.optJSONObject("channelinfo");
        }
        if (info == null) {
            return;
        }
        mName = info.optString("name");
        mArtistId = info.optString("artistid");
        mThumb = info.optString("thumb");
        // Falls back to "avatar" for the picture, and below to "channel" for the name, when the
        // first key is blank or missing.
        if (StringUtils.isBlank(mThumb)) {
            mThumb = info.optString("avatar");
        }
        mMusicCount = info.optString("count");
        mChannelId = info.optString("channelid");
        if (StringUtils.isBlank(mName)) {
            mName = info.optString("channel");
        }
        if (info.has("songlist")) {
            mItems = new JSONHelper<Music>().parseJSONArray(info.optJSONArray("songlist"), new Music());
        }
    }
}
