/*
 * Carries one search response: the query, related words, a total from a "pages" object, a song
 * list, and an optional artist and album. songs starts as an empty list, so getSongs and addSong
 * work before parsing, and parseFields replaces it only when "song_list" is present.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.List;

import com.lenovo.music.onlinesource.parser.JsonListParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * @brief 查询结果
 */
public class SearchResult2 extends BaseObject2 {

    /**记录歌手的信息*/
    public Artist2 artist;

    /**记录歌曲信息*/
    public List<Music2> songs = new ArrayList<Music2>();

    /**记录专辑信息*/
    public Album2 album;

    /**查询词*/
    public String query;

    /**rs_words*/
    public String rsWords;

    /**检索到的结果数*/
    public String total;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     *
     * @param dlid 添加歌曲到链表中
     */
    public void addSong(Music2 dlid) {
        songs.add(dlid);
    }

    /**
     *
     * @return 歌曲链表
     */
    public List<Music2> getSongs() {
        return songs;
    }

    @Override
    protected void parseFields(JSONObject obj) {
        // A missing query or rs_words gives an empty string through optString. total stays null
        // when "pages" is absent or not an object.
        query = obj.optString("query");
        rsWords = obj.optString("rs_words");
        if (obj.has("song_list")) {
            JSONArray array = obj
                    .optJSONArray("song_list");
            JsonListParser<Music2> listParser = new JsonListParser<Music2>();
            List<Music2> items = listParser.parseList(array, new Music2());
            this.songs = items;
        }
        JSONObject mObj = obj.optJSONObject("pages");
        if (mObj != null) {
            total = mObj.optString("total");
        }
        // The artist is only parsed when the value is an object, because toString is
        // called on it directly.
        if (obj.optJSONObject("artist") != null) {
            artist = new Artist2();
            artist.parseJson(obj.optJSONObject("artist").toString());
        }
        // The album is filled by calling parseFields on the object directly, whereas the artist
        // goes through parseJson with the object's text.
        if (obj.optJSONObject("album") != null) {
            album = new Album2();
            album.parseFields(obj.optJSONObject("album"));

        }

    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copySongSheet(this);
    }

    /**
     * Only the songs are reset and cleared in place here; artist, album, query, rsWords and total
     * are not touched by this method before super.reset() runs.
     */
    @Override
    public void reset() {
        if (getSongs() != null && getSongs().size() > 0) {
            for (Music2 i : getSongs()) {
                i.reset();
            }
            getSongs().clear();
        }
        super.reset();
    }
}
