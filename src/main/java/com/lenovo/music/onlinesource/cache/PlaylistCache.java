/*
 * Caches playlist pages and playlist details under the "playlist" namespace. Pages are keyed by
 * page number, page size and tag through the "PlayList" template, and details by list id through
 * "PlayListInfo". Each getter logs its key and loads into a new empty model. Its setter builds the
 * same key, logs it and saves.
 */
package com.lenovo.music.onlinesource.cache;

import android.content.Context;

import com.lenovo.music.onlinesource.cache2.CacheClient;
import com.lenovo.music.onlinesource.model.PlaylistDetail;
import com.lenovo.music.onlinesource.model.PlaylistPage;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaylistCache extends CacheClient {

    public PlaylistCache(Context context) {
        super(context);
        this.namespace = "playlist";
        this.keyTemplates = new HashMap<String, String[]>();
        this.keyTemplates.put("PlayList", new String[] {"1_%d_%d_%d"});
        this.keyTemplates.put("PlayListInfo", new String[] {"2_%d"});     
    }     
    
    /**
     * The tag is added after pageNo and pageSize through "" +, so a null tag becomes "null";
     * setPlaylist adds the three values in the same order.
     */
    public PlaylistPage getPlaylist(int pageNo,int pageSize,String tag,Job2 job){
    	PlaylistPage mPlaylist = new PlaylistPage() ;
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+pageNo);
    	mList.add(""+pageSize);
    	mList.add(""+tag);
    	String key = buildKey("PlayList", mList);
    	LogHelper.info("PlaylistManager", "getPlaylist key = "+ key );        	
    	PlaylistPage playlist = (PlaylistPage) load(key,mPlaylist,job);
    	return playlist;
    }   
    
    public void setPlaylist(int pageNo,int pageSize,String tag,PlaylistPage mPlaylist){
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+pageNo);
    	mList.add(""+pageSize); 	
    	mList.add(""+tag);    	
    	String key = buildKey("PlayList", mList);    	
    	LogHelper.info("PlaylistManager", "setPlaylist key = "+ key );    	    	
    	save(key, mPlaylist);
    }           
    
    /**
     * listid is already a String, but "" + still turns null into "null", so a get and a set with a
     * null id pass the same argument.
     */
    public PlaylistDetail getPlaylistMusicList(String listid,Job2 job){
    	PlaylistDetail mPlaylistMusicList = new PlaylistDetail() ;      	
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+listid);
    	String key = buildKey("PlayListInfo", mList);
    	LogHelper.info("PlaylistManager", "getPlayListInfo key = "+ key ); 
    	PlaylistDetail playlistMusicList = (PlaylistDetail) load(key,mPlaylistMusicList,job);
    	return playlistMusicList;
    }     
    
    public void setPlaylistMusicList(String listid,PlaylistDetail mPlaylistMusicList){
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+listid);
    	String key = buildKey("PlayListInfo", mList);    	
    	LogHelper.info("PlaylistManager", "setPlayListInfo key = "+ key );     	
    	save(key, mPlaylistMusicList);
    }       
    
}
