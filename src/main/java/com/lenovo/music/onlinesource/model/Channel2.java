/*
 * Models a channel parsed from JSON, with metadata and an optional Music2 track list. parseFields
 * first chooses which object holds the channel data. It then reads the fields, with fallbacks for
 * thumb and name, and builds tracks through JsonListParser from that object's songlist. copy goes
 * through ModelCopier, and reset resets each track and clears the list before restoring the base
 * error code.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lenovo.music.onlinesource.parser.JsonListParser;
import com.lenovo.music.onlinesource.util.StringUtils;

public class Channel2 extends BaseObject2 {
    /**
     * 频道名称 
     */
    public String name;

    /**
     * 频道ID 
     */
    public String channelId;

    /**
     * 艺人ID 
     */
    public String artistId;

    /**
     * 缩略图 
     */
    public String thumb;

    /**
     * 频道总数 
     */
    public String count;

    /**
     * 频道音乐列表 
     */
    public List<Music2> musicList;

    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Add mItems.
     *
     * @param music
     */
    public void addMusic(Music2 music) {
        if (musicList == null) {
            musicList = new ArrayList<Music2>();
        }

        musicList.add(music);
    }

    /**
     * @return the mItems
     */
    public List<Music2> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<Music2> rcSongDetails) {
        this.musicList = rcSongDetails;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Channel [mErrorCode=" + errorCode + ", mErrorDescription="
                + errorDescription + ", mName=" + name + ", mChannelId="
                + channelId + ", mArtistId=" + artistId + ", mThumb=" + thumb
                + ", mCount=" + count + ", mItems=" + musicList + "]";
    }

    @Override
    protected void parseFields(JSONObject obj) {
        // The channel data may be nested under "result" or "channelinfo".
        JSONObject radioinfo = obj;
        if(obj.has("result")) {
            radioinfo = obj.optJSONObject("result");
        }
        // Checked after result, so when both keys are present channelinfo wins.
        if(obj.has("channelinfo")) {
            radioinfo = obj.optJSONObject("channelinfo");
        }

        name = radioinfo.optString("name");
        artistId = radioinfo.optString("artistid");
        thumb = radioinfo.optString("thumb");

        // A blank thumb falls back to avatar, and name falls back to channel further down in the
        // same way. For example, {"avatar":"a.jpg"} with no thumb key gives thumb "a.jpg".
        if(StringUtils.isBlank(thumb)) {
            thumb = radioinfo.optString("avatar");
        }

        // count and channelId stay as strings, and missing keys give empty strings.
        count = radioinfo.optString("count");
        channelId = radioinfo.optString("channelid");

        if(StringUtils.isBlank(name)) {
            name = radioinfo.optString("channel");
        }

        // Unlike Album2, songlist is read from the chosen object, not the root. When the key is
        // absent, musicList keeps its previous contents.
        if (radioinfo.has("songlist")) {
            JSONArray array = radioinfo.optJSONArray("songlist");
            JsonListParser<Music2> plugin = new JsonListParser<Music2>();

            List<Music2> rcsds = plugin.parseList(array, new Music2());
            setMusicList(rcsds);
        }
    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyPlaylist(this);
    }

    @Override
    public void reset() {
        // Tracks are reset in place, so anyone else holding these Music2 objects sees the reset.
        if (musicList != null && musicList.size() > 0) {
            for (Music2 i : musicList) {
                i.reset();
            }

            musicList.clear();
        }

        super.reset();
    }
}
