/*
 * Caches the fresh-music song list under the "fresh" namespace, keyed by the requested limit.
 * getFreshMusicList builds the key from the "FreshMusicList" template and the limit as a string,
 * logs it, and loads into a new SongList. setFreshMusicList builds and logs the same key, then
 * saves.
 */
package com.lenovo.music.onlinesource.cache;

import android.content.Context;

import com.lenovo.music.onlinesource.cache2.CacheClient;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FreshMusicCache extends CacheClient {

    public FreshMusicCache(Context context) {
        super(context);
        this.namespace = "fresh";
        this.keyTemplates = new HashMap<String, String[]>();
        this.keyTemplates.put("FreshMusicList", new String[] {"1_%d"});
    }     
    
    /**
     * The limit is the only key argument, so a list saved with limit 20 is looked up only by a get
     * whose argument is also "20".
     */
    public SongList getFreshMusicList(Context context,int limit,Job2 job){
    	SongList mMusicList = new SongList() ;
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+limit);
    	String key = buildKey("FreshMusicList", mList);
    	LogHelper.info("FreshMusicManager", "getFreshMusicList key = "+ key );        	
    	SongList musicList = (SongList)load(key,mMusicList,job);
    	return musicList;
    }     
    
    public void setFreshMusicList(Context context,int limit,SongList mMusicList){
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+limit);    	
    	String key = buildKey("FreshMusicList", mList);
    	LogHelper.info("FreshMusicManager", "setFreshMusicList key = "+ key );    	    	
    	save(key, mMusicList);
    }    
    
}
