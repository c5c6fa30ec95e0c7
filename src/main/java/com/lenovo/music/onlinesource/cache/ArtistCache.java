/*
 * Caches artist lists, artist details and per-artist album and song lists under the "artist"
 * namespace. Each getter turns its arguments into strings in a fixed order, asks buildKey for the
 * key of one named template, and passes that key with a new empty model and the job to load. The
 * paired setter repeats the same steps and calls save. A stored entry is found again only by a get
 * that passes equal arguments in the same order.
 */
package com.lenovo.music.onlinesource.cache;

import android.content.Context;

import com.lenovo.music.onlinesource.cache2.CacheClient;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArtistCache  extends CacheClient{
    /**
     * The constructor replaces the inherited namespace and template map. For each template the
     * methods below use, the number of %d slots equals the number of arguments those methods add:
     * two for hot lists, five for area lists, three for album and song lists, one for a single
     * artist.
     */
    public ArtistCache(Context context) {
        super(context);
        this.namespace = "artist";
        this.keyTemplates = new HashMap<String, String[]>();
        this.keyTemplates.put("HotArtistList", new String[] {"1_%d_%d"});
        this.keyTemplates.put("LosslessArtistList", new String[] {"2_%d_%d"});     
        this.keyTemplates.put("ArtistListInArea", new String[] {"3_%d_%d_%d_%d_%d"});
        this.keyTemplates.put("ArtistAlbumList", new String[] {"4_%d_%d_%d"});     
        this.keyTemplates.put("ArtistMusicList", new String[] {"5_%d_%d_%d"});     
        this.keyTemplates.put("ArtistLosslessMusicList", new String[] {"6_%d_%d_%d"});     
        this.keyTemplates.put("Artist", new String[] {"7_%d"});     
    }        
    
    public ArtistList2 getHotArtistList(Context context,int pageNo,int pageSize,Job2 job){
    	ArtistList2 mArtistList = new ArtistList2() ;
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+pageNo);
    	mList.add(""+pageSize);
    	String key = buildKey("HotArtistList", mList);
    	// The key is logged on both the get and the set for hot lists, so matching log lines show
    	// whether a set and a later get used the same key.
    	LogHelper.info("ArtistManager", "getHotArtistList key = "+ key );
    	ArtistList2 artistList = (ArtistList2)load(key,mArtistList,job);
    	return artistList;
    }     
    
    public void setHotArtistList(Context context,int pageNo,int pageSize,ArtistList2 mArtistList){
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+pageNo);
    	mList.add(""+pageSize); 
    	String key = buildKey("HotArtistList", mList);    	
    	LogHelper.info("ArtistManager", "setHotArtistList key = "+ key );
    	save(key, mArtistList);
    }            
    
    /**
     * sex, area and abc go through "" +, so a null String becomes the text "null" rather than
     * throwing. Page 1 of 20 with sex "m", area null and abc "a" gives the arguments "1", "20",
     * "m", "null", "a".
     */
    public ArtistList2 getArtistListInArea(Context context,int pageNo,int pageSize,String sex,String area,String abc,Job2 job){
    	ArtistList2 mArtistList = new ArtistList2() ;
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+pageNo);
    	mList.add(""+pageSize);
    	mList.add(""+sex);
    	mList.add(""+area);
    	mList.add(""+abc);
    	String key = buildKey("ArtistListInArea", mList);
    	ArtistList2 artistList = (ArtistList2)load(key,mArtistList,job);
    	return artistList;
    }     
    
    public void setArtistListInArea(Context context,int pageNo,int pageSize,String sex,String area,String abc,ArtistList2 mArtistList){
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+pageNo);
    	mList.add(""+pageSize);   
    	mList.add(""+sex);
    	mList.add(""+area);
    	mList.add(""+abc);    	
    	String key = buildKey("ArtistListInArea", mList);    	
    	save(key, mArtistList);
    }      
    
    /**
     * artistId comes first, then page number and page size; setArtistAlbumList adds them in this
     * same order so both build one key.
     */
    public AlbumList2 getArtistAlbumList(Context context,int artistId,int pageNo,int pageSize,Job2 job){
    	AlbumList2 mAlbuList = new AlbumList2() ;
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+artistId);
    	mList.add(""+pageNo);
    	mList.add(""+pageSize);
    	String key = buildKey("ArtistAlbumList", mList);
    	AlbumList2 albumlist = (AlbumList2)load(key,mAlbuList,job);
    	return albumlist;
    }     
    
    public void setArtistAlbumList(Context context,int artistId,int pageNo,int pageSize,AlbumList2 mAlbumList){
    	List<String> mList  = new ArrayList<String>();
    	mList.add(""+artistId);
    	mList.add(""+pageNo);
    	mList.add(""+pageSize);     	
    	String key = buildKey("ArtistAlbumList", mList);    	
    	save(key, mAlbumList);
    }     
    
/**
 * Song lists use their own template name, with the same three arguments in the same order as the
 * album list.
 */
public SongList getArtistMusicList(Context context,int artistId,int pageNo,int pageSize,Job2 job){
	SongList mMusicList = new SongList() ;
	List<String> mList  = new ArrayList<String>();
	mList.add(""+artistId);
	mList.add(""+pageNo);
	mList.add(""+pageSize);
	String key = buildKey("ArtistMusicList", mList);
	SongList musicList = (SongList) load(key,mMusicList,job);
	return musicList;
}     

public void setArtistMusicList(Context context,int artistId,int pageNo,int pageSize,SongList mMusicList){
	List<String> mList  = new ArrayList<String>();
	mList.add(""+artistId);
	mList.add(""+pageNo);
	mList.add(""+pageSize);    	
	String key = buildKey("ArtistMusicList", mList);    	
	save(key, mMusicList);
}         

    
/**
 * The single artistId argument fills the one %d slot of the "Artist" template, and setArtist adds
 * the same value.
 */
public Artist2 getArtist(Context context,int artistId,Job2 job){
	Artist2 mArtist = new Artist2() ;
	List<String> mList  = new ArrayList<String>();
	mList.add(""+artistId);
	String key = buildKey("Artist", mList);
	Artist2 artist = (Artist2) load(key,mArtist,job);
	return artist;
}     

public void setArtist(Context context,int artistId,Artist2 mArtist){
	List<String> mList  = new ArrayList<String>();
	mList.add(""+artistId);
	String key = buildKey("Artist", mList);    	
	save(key, mArtist);
}                   

}
