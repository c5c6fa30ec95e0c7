package com.baidu.music.voice.recongnize;

import com.b.a.a.b;
import com.b.a.e;

import java.io.Serializable;

/**
 * 歌曲识别结果实体类。
 */
public class SongRecognitionResult implements Serializable {

    private static final long serialVersionUID = 6109753139280065792L;

    @b(a = "title")
    public String title;

    @b(a = "album")
    public String album;

    @b(a = "artist")
    public String artist;

    @b(a = "musicID")
    public Long songId;

    @b(a = "cur_time")
    public String currTime;

    @b(a = "cost_time")
    public String costTime;

    public SongRecognitionResult() {
    }

    @Override
    public String toString() {
        e gson = new e();
        String str = gson.a(this);
        return str;
    }
}
