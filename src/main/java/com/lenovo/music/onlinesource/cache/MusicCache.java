/*
 * Caches a Music2 per track under the "music" namespace. Its get and set build the key from the
 * "Music" template with the music id, url type and bitrate as strings. Each logs the key, then
 * loads into a fresh Music2 or saves.
 */
package com.lenovo.music.onlinesource.cache;

import android.content.Context;

import com.lenovo.music.onlinesource.cache2.CacheClient;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicCache extends CacheClient {

    public MusicCache(Context context) {
        super(context);
        this.namespace = "music";
        this.keyTemplates = new HashMap<String, String[]>();
        this.keyTemplates.put("Music", new String[] {"1_%d_%d_%d"});
        this.keyTemplates.put("LosslessExpMusic", new String[] {"2_%d"});     
    }        
    
    /**
     * bitrate is a String, so a null bitrate becomes the argument "null"; id 7, url type 1 and
     * bitrate "128" give the arguments "7", "1", "128".
     */
    public Music2 getMusic(long musicId,int urlType,String bitrate,Job2 job){
    	Music2 mMusic = new Music2();
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+musicId);
    	mList.add(""+urlType);   
    	mList.add(""+bitrate); 	
    	String key = buildKey("Music", mList);
    	LogHelper.info("MusicManager", "getMusic key = "+ key );
    	Music2 music = (Music2) load(key,mMusic,job);
    	return music;
    }
    
    public void setMusic(long musicId,int urlType,String bitrate,Music2 mMusic){
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+musicId);
    	mList.add(""+urlType);
    	mList.add(""+bitrate);    	
    	String key = buildKey("Music", mList);    	
    	LogHelper.info("MusicManager", "setMusic key = "+ key );
    	save(key, mMusic);
    }          
    
}
