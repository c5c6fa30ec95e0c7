/*
 * Copies a topic's name, code, text, creation time and three picture links from a flat object, and
 * parses its "list" array into songs.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 专题 (official song list) and its songs ("list").
 */
public class Topic extends BaseObject {

    public String mCode;
    public String mCreateTime;
    public String mName;
    public String mPicture;
    public String mDescription;
    public String mPicSmall;
    public String mPic640;

    private List<Music> mMusicList;

    public List<Music> getMusicList() {
        return mMusicList;
    }

    /**
     * Counts only the name length; the songs are not added.
     */
    public long calculateMemSize() {
        return mName == null ? 0 : mName.length();
    }

    @Override
    protected void parse(JSONObject obj) {
        // createTime is kept as the text sent, not parsed into a time.
        mCreateTime = obj.optString("createTime");
        mName = obj.optString("name");
        mPicture = obj.optString("pic");
        mCode = obj.optString("code");
        mDescription = obj.optString("desc");
        mPicSmall = obj.optString("pic_qq");
        mPic640 = obj.optString("pic_s640");
        mMusicList = new JSONHelper<Music>().parseJSONArray(obj.optJSONArray("list"), new Music());
    }
}
