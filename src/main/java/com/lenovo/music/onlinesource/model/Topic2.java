/*
 * Models one album-like topic with its name, pictures, description, code, creation time and songs,
 * all read directly from the given object. JSON keys map to differently named fields: "name" to
 * albumName, "pic" to albumPic and "list" to songs. The "list" array goes to JsonListParser with a
 * Music2 instance. addSong appends lazily, and reset resets each song before clearing.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.List;

import com.lenovo.music.onlinesource.parser.JsonListParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * @brief 专辑信息
 */
public class Topic2 extends BaseObject2 {

    /**创建时间*/
    public String createTime;

    /**专辑名*/
    public String albumName;

    /**封面地址*/
    public String albumPic;

    /**介绍*/
    public String desc;

    /**code*/
    public String code;

    /**pic_qq图片*/
    public String picQq;

    /**pic_s640图片*/
    public String picS640;

    /**歌曲链表*/
    public List<Music2> songs;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     *
     * @param music 添加音乐到链表
     */
    public void addSong(Music2 music) {
        if (songs == null) {
            songs = new ArrayList<Music2>();
        }
        songs.add(music);
    }

    /**
     * @return 歌曲链表
     */
    public List<Music2> getSongs() {
        return songs;
    }

    /**
     *
     * @param musicList 歌曲链表
     */
    public void setSongs(List<Music2> musicList) {
        songs = musicList;
    }

    @Override
    public String toString() {
        // picQq and picS640 are parsed but are not included in this string.
        return "Topic [mErrorCode=" + errorCode + ", mErrorDescription="
                + errorDescription + ", mAlbumName=" + albumName
                + ", mAlbumPic=" + albumPic + ", mDesc=" + desc
                + ", mCreateTime=" + createTime + ", mCode=" + code
                + ", mSongItems=" + songs + "]";
    }

    @Override
    protected void parseFields(JSONObject obj) {
        createTime = obj.optString("createTime");
        albumName = obj.optString("name");
        albumPic = obj.optString("pic");
        code = obj.optString("code");
        desc = obj.optString("desc");
        
        picQq = obj.optString("pic_qq");
        picS640 = obj.optString("pic_s640");
        JSONArray array = obj.optJSONArray("list");
        JsonListParser<Music2> listParser = new JsonListParser<Music2>();
        // The parsed list replaces songs, discarding anything added earlier through addSong.
        List<Music2> items = listParser.parseList(array, new Music2());
        setSongs(items);
    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyCategory(this);
    }

    /**
     * Songs are reset before the in-place clear, since clearing first would leave nothing to
     * reset; super.reset() runs last.
     */
    @Override
    public void reset() {
        if (songs != null && songs.size() > 0) {
            for (Music2 i : songs) {
                i.reset();
            }
            songs.clear();
        }
        super.reset();
    }
}
