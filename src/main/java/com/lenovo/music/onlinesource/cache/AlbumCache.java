/*
 * Keeps album data in the cache under the "album" namespace. The constructor maps template names
 * to key formats. Each getter builds a key from a template name plus its arguments as strings,
 * then loads into a fresh empty model. The matching setter builds the same key and saves. A get
 * finds what a set stored only when both use the same template name and argument values in the
 * same order.
 */
package com.lenovo.music.onlinesource.cache;

import android.content.Context;

import com.lenovo.music.onlinesource.cache2.CacheClient;
import com.lenovo.music.onlinesource.model.Album2;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.util.Job2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumCache extends CacheClient{

    public AlbumCache(Context context) {
        super(context);
        this.namespace = "album";
        this.keyTemplates = new HashMap<String, String[]>();
        this.keyTemplates.put("AlbumList", new String[] {"1_%d_%d"});
        this.keyTemplates.put("LosslessAlbumList", new String[] {"2_%d_%d"});     
        this.keyTemplates.put("NewAlbumList", new String[] {"3_%d"});
        this.keyTemplates.put("Album", new String[] {"4_%d"});     
        this.keyTemplates.put("LosslessAlbum", new String[] {"5_%d"});     
    }     
    
    /**
     * The empty AlbumList2 goes to load with the key and job, and the result is cast back to
     * AlbumList2; the context parameter is not read.
     */
    public AlbumList2 getNewAlbumList(Context context,int limit,Job2 job){
    	AlbumList2 mAlbumList = new AlbumList2();
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+limit);
        String key = buildKey("NewAlbumList", mList);
        return (AlbumList2)load(key,mAlbumList,job);
    }
    
    public void setNewAlbumList(Context context,int limit,AlbumList2 mAlbumList){
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+limit);    	
    	String key = buildKey("NewAlbumList", mList);
    	save(key, mAlbumList);
    }        
    
    
    /**
     * albumId becomes its decimal string, so id 42 pairs template "Album" with the single argument
     * "42"; setAlbum builds the same pair.
     */
    public Album2 getAlbum(Context context,long albumId,Job2 job){
    	Album2 mAlbum = new Album2();
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+albumId);
        String key = buildKey("Album", mList);
        return (Album2)load(key,mAlbum,job);
    }
    
    public void setAlbum(Context context,long albumId,Album2 mAlbum){
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+albumId);    	
    	String key = buildKey("Album", mList);
    	save(key, mAlbum);
    }            
    
}
