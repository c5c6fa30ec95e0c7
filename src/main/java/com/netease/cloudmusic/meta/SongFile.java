/*
 * Describes one audio file of a song by file id, bitrate and size, and converts it to and from a
 * compact JSON string with the keys fid, br and size.
 */
package com.netease.cloudmusic.meta;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SongFile implements Serializable,Cloneable {
    private static final long serialVersionUID = 721765397760225651L;
    
    private long id;
    private int bitrate;
    private long filesize;
    
    /**
     * Builds a new instance field by field instead of calling Object.clone, so unlike
     * Program.clone it never returns null.
     */
    @Override  
    public SongFile clone() {  
        SongFile o = new SongFile();
        o.setBitrate(bitrate);
        o.setId(id);
        o.setFilesize(filesize);
        return o;  
    }

    public SongFile() {
        super();
    }
    
    /**
     * size arrives as an int and is widened into the long filesize.
     */
    public SongFile(long id, int bitrate, int size) {
        this.id = id;
        this.bitrate = bitrate;
        this.filesize = size;
    }

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public int getBitrate() {
        return bitrate;
    }
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
    public long getFilesize() {
        return filesize;
    }
    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }
    
    /**
     * A JSONException from put is printed and swallowed, so the returned string may lack the keys
     * after the one that failed.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("fid", id);
            json.put("br", bitrate);
            json.put("size", filesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    
    /**
     * Returns null for null or empty input and for any JSONException, such as a missing key or
     * malformed text. size is read with getInt, so a filesize beyond int range written by
     * toJsonString is not preserved.
     */
    public static SongFile parseFromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                SongFile song = new SongFile();
                JSONObject s = new JSONObject(json);
                song.setId(s.getLong("fid"));
                song.setBitrate(s.getInt("br"));
                song.setFilesize(s.getInt("size"));
                return song;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "SongFile [id=" + id + ", bitrate=" + bitrate + ", filesize=" + filesize + "]";
    }

}
