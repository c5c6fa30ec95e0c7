/*
 * Holds one song match that Gson parses from JSON, with @SerializedName mapping keys such as
 * musicID onto the fields; toString serializes it back to JSON with a new Gson on each call.
 */
package com.baidu.music.voice.recongnize;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 歌曲识别结果实体类。
 */
public class SongRecognitionResult implements Serializable {

    private static final long serialVersionUID = 6109753139280065792L;

    @SerializedName("title")
    public String title;

    @SerializedName("album")
    public String album;

    @SerializedName("artist")
    public String artist;

    /**
     * Boxed so a missing musicID stays null; VoiceRecongnizeManager treats both null and 0 as no
     * match.
     */
    @SerializedName("musicID")
    public Long songId;

    @SerializedName("cur_time")
    public String currTime;

    @SerializedName("cost_time")
    public String costTime;

    public SongRecognitionResult() {
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
