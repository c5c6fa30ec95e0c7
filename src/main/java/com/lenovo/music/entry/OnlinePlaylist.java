/*
 * Describes an online playlist: its id, title, tag, description, picture and counts. It holds its
 * songs in two separate lists, one of LeServerSongEntity and one of Music2, which are set
 * independently. release walks both lists and resets each element.
 */
package com.lenovo.music.entry;

import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;

import java.util.List;

public class OnlinePlaylist {
    private String playlistId;
    
    private String title;
    
    private String tag;
    
    private String description;
    
    private String picUrl;
    
    private int collectNum;
    
    private int listenNum;
    
    /**
     * -1 is the value before setPlayCount is called, which keeps it apart from a real count of 0.
     */
    private int playCount = -1;
    
    private List<LeServerSongEntity> songs;
    
    private List<Music2> musicList;
    private int songCount;
    
    /**
     * Defaults to true until setFromBaidu is called.
     */
    private boolean fromBaidu = true;

    /**
     * Untyped holder, so a caller must cast whatever getExtra returns back to the type it stored.
     */
    private Object extra;
    
    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String mPlayListId) {
        this.playlistId = mPlayListId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPlayCount() {
    	return playCount;
    }
    
    public void setPlayCount(int mCount) {
    	this.playCount = mCount;
    }

    public void setPicUrl(String mPicUrl) {
        this.picUrl = mPicUrl;
    }
    
    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }
    
    public void setListenNum(int listenNum) {
        this.listenNum = listenNum;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getDescription(){
        return description;
    }
    
    public List<LeServerSongEntity> getSongs() {
        return songs;
    }

    public void setSongs(List<LeServerSongEntity> mSongs) {
        this.songs = mSongs;
    }
    
    public void setMusicList(List<Music2> musicList) {
    	this.musicList = musicList;
    }
    
    public void setFromBaidu(boolean isFromBaidu) {
    	this.fromBaidu = isFromBaidu;
    }
    
    public int getSongCount() {
    	return songCount;
    }
    
    public void setSongCount(int count) {
    	this.songCount = count;
    }
    
    public Object getExtra() {
    	return extra;
    }
    
    public void setExtra(Object obj) {
    	extra = obj;
    }
    
    // release all song in this playlist
    public void release() {
    	// Each list is skipped when null, and an empty list does nothing. The lists stay assigned
    	// afterwards; only their elements are reset.
    	if (songs != null) {
    		for (LeServerSongEntity mLeServerSongEntity : songs) {
    			mLeServerSongEntity.reset();
    		}
    	}
    	
    	if (musicList != null) {
    		for (Music2 mMusic : musicList) {
    			mMusic.reset();
    		}
    	}
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append(playlistId);
        sb.append("|");

        sb.append(title);
        sb.append("|");

        sb.append(tag);
        sb.append("|");

        sb.append(description);
        sb.append("|");
        
        sb.append(picUrl);
        sb.append("|");
        
        sb.append(collectNum);
        sb.append("|");
        
        sb.append(listenNum);
        sb.append("|");
        
        sb.append(playCount);
        sb.append("|");
        
        // Appends the song list through its own toString. musicList, fromBaidu and extra are not
        // included.
        sb.append(songs);
        sb.append("|");
    
        sb.append(songCount);
        
        return sb.toString();
    }
}
