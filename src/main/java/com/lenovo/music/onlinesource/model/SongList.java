/*
 * Builds a song list from several response shapes by trying a sequence of places for the song
 * array and a count, then parsing that array with JsonListParser into Music2 items. songCount
 * comes from "songnums", from "count" under "taginfo", or from "total", and falls back to the
 * parsed list size when it is still zero or less. addSong creates the list lazily, setSongs
 * replaces it, and reset resets each song before clearing.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.lenovo.music.onlinesource.parser.JsonListParser;
import com.lenovo.music.onlinesource.util.CollectionUtils;
import com.lenovo.music.onlinesource.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @brief 音乐列表，用于存储songlist结构的歌曲信息
 */
public class SongList extends BaseObject2 {

    /**歌曲链表*/
    public List<Music2> songs;
    

    /**songcount*/
    public int songCount;

    private String type;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     *
     * @param item 添加音乐到链表中
     */
    public void addSong(Music2 item) {
        if (songs == null) {
            songs = new ArrayList<Music2>();
        }
        songs.add(item);
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     *
     * @return 音乐列表链表
     */
    public List<Music2> getSongs() {
        return songs;
    }

    /**
     *
     * @param items 音乐链表
     */
    public void setSongs(List<Music2> items) {
        songs = items;
    }

    /**
     *
     * @return 音乐列表的songcount。如果source没有提供songcount返回的歌曲数量
     */
    public int getSongCount() {
        return this.songCount;
    }

    @Override
    public String toString() {
        return "MusicList [mErrorCode=" + errorCode + ", mErrorDescription="
                + errorDescription + ", mItems=" + songs + "]";
    }

    /**
     * Lookups run in order: "songlist", then "result", then "song_list" as top-level arrays; then
     * a "taginfo" object; then a key containing "billboard"; then "songlist" or "play_list" inside
     * a "result" object. Every later step runs only while array is still null, except the taginfo
     * step, which overrides both array and count.
     */
    @Override
    protected void parseFields(JSONObject obj) {
        try {
            String mSongNums = obj.optString("songnums");
            songCount = StringUtils.isBlank(mSongNums) ? 0 : Integer
                    .parseInt(mSongNums);
            JSONArray array = obj.optJSONArray("songlist");
            if (array == null) {
                array = obj.optJSONArray("result");
            }
            if (array == null) {
                array = obj.optJSONArray("song_list");
            }
            // From here on obj refers to the taginfo object, so the billboard and result lookups
            // below search inside it rather than the outer response. optInt gives 0 when "count"
            // is missing.
            if (obj.has("taginfo")) {
                obj = obj.optJSONObject("taginfo");
                songCount = obj.optInt("count");
                array = obj.optJSONArray("songlist");
            }
            //查找名称包含billboard的对象
            if (array == null) {
                // If several keys contain "billboard", the last one visited wins, and its value
                // must be an object holding "song_list".
                Iterator<String> iterator = obj.keys();
                JSONObject mJobj = null;
                while (iterator.hasNext()) {
                    String str = iterator.next();
                    if(!StringUtils.isBlank(str)){
                        if(str.contains("billboard")){
                            mJobj = obj.optJSONObject(str);
                        }
                    }
                }
                if(mJobj != null){
                    array = mJobj.optJSONArray("song_list");
                }
            }

            if (array == null) {
                try {
                    // optJSONArray("result") above returns null when result is an object, so this
                    // step covers an object result. A JSONException here is printed, and the next
                    // fallback is tried.
                    array = obj.getJSONObject("result").getJSONArray(
                            "songlist");
                    String songs = obj.optString("total");
                    songCount = StringUtils.isBlank(songs) ? 0 : Integer
                            .parseInt(songs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (array == null) {
                try {
                    array = obj.getJSONObject("result").getJSONArray(
                            "play_list");
                    String songs = obj.optString("total");
                    songCount = StringUtils.isBlank(songs) ? 0 : Integer
                            .parseInt(songs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JsonListParser<Music2> listParser = new JsonListParser<Music2>();
            List<Music2> items = listParser.parseList(array, new Music2());
         
            // Example: blank songnums gives 0, and a parsed list of 20 songs then sets songCount
            // to 20. A positive count from the response is kept even if it differs from the list
            // size.
            if (songCount <= 0 && !CollectionUtils.isEmpty(items)) {
                songCount = items.size();
            }
            setSongs(items);
            

        } catch (Exception e) {
            // Any failure, including a NumberFormatException from parseInt, is printed here;
            // fields assigned before the failure keep those values, and songs is left unchanged.
            e.printStackTrace();
        }

    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyMusicList(this);
    }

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
