/*
 * Represents one playable track that is either local or comes from an online search. When online
 * is true and a Music2 is attached, the artist, album, track and albumId getters read from that
 * Music2 instead of the local fields. getPath then returns an identifier rather than a file path.
 * Setters fill the local fields, and each online-aware getter switches on the online flag and the
 * Music2 at the time it is called.
 */
package com.lenovo.music.entry;

import android.text.TextUtils;

import com.lenovo.music.onlinesource.model.Music2;

public class MusicItem {
    /**
     * -1 marks an id that has not been set.
     */
    private long audioId = -1;

    private long artistId = -1;
    
    private long albumId = -1;
    
    private int duration = 0;

    // 是否是在线搜索歌曲
    private boolean online = false;

    // 本地歌曲播放地址
    private String path = null;

    private String artistName = null;

    private String albumName = null;

    private String trackName = null;
    
    private String mimeType = null;
    // 在线搜索歌曲
    private Music2 music = null;
    
    private String cachePath = null;

    // for sync online item with playing item
    private int order = -1;
    

    private boolean success = false;

    public MusicItem() {
    }

    /** for off_line item status **/
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean mOfflineSuccess) {
        this.success = mOfflineSuccess;
    }

    public boolean isOnline() {
        return online;
    }

    public long getAudioId() {
        return audioId;
    }

    /**
     * An online item with a Music2 ignores artistName. An online item without one, like any local
     * item, returns the stored artistName.
     */
    public String getArtistName() {
        if (online && music != null) {
            return music.artist;
        }
        return artistName;
    }

    public String getAlbumName() {
        if (online && music != null) {
            return music.albumTitle;
        }
        return albumName;
    }

    public void setAlbumId(long albumId) {
    	this.albumId = albumId;
    }
    
    /**
     * Uses Long.valueOf only when music.albumId is non-empty, so a non-numeric id throws
     * NumberFormatException. Otherwise returns the stored albumId, which is -1 if it was never
     * set.
     */
    public long getAlbumId() {
        if (online && music != null && !TextUtils.isEmpty(music.albumId)) {
            return Long.valueOf(music.albumId);
        }
        return albumId;
    }
    
    public String getTrackName() {
        if (online && music != null) {
            return music.title;
        }
        return trackName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    
    public void setAudioId(long mAudioId) {
        this.audioId = mAudioId;
    }

    public Music2 getMusic() {
    	return music;
    }
    
   public void setMusic(Music2 mMusic){
        this.music = mMusic;
    }

 

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * For online items this returns an identifier: music.songId when a Music2 is set, otherwise
     * audioId as text (42 gives "42"). Local items return the stored path, which is null until
     * set.
     */
    public String getPath() {
        if (online) {
            if (music != null) {
                return music.songId;
            }
            return String.valueOf(audioId);
        }

        return path;
    }
    
    public void setCachePath(String path) {
    	this.cachePath = path;
    }
    
    public String getCachePath() {
    	return cachePath;
    }

    public void setDuration(int duration) {
    	this.duration = duration;
    }
    
    public int getDuration() {
        return duration;
    }

    public void setOnline(boolean isOnline) {
        this.online = isOnline;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }
    
    private boolean initialized;
    public void setInitialized(boolean isInitialized) {
    	initialized = isInitialized;
    }
    
    public boolean isInitialized() {
    	return initialized;
    }
    
    @Override
    public String toString() {
        return " id : =" + audioId + " mArtistName = " + artistName
                + " mAlbumName =" + albumName + " mTraceName =" + trackName;
    }

    
    public void setArtistId(long mArtistId) {
    	this.artistId = mArtistId;
    }
    // for sync item across list
    public int getOrder() {
        return order;
    }

    public void setOrder(int mOrder) {
        this.order = mOrder;
    }

}
