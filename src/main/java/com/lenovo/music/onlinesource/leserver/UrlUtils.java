/*
 * Helpers that turn RequestParams into query strings and convert server song entities into Music2
 * objects. encodeUrl and encodeParams both walk the parameters by index in insertion order. They
 * differ in encoding: encodeUrl escapes both keys and values, while encodeParams escapes only keys
 * and appends values exactly as stored.
 */
package com.lenovo.music.onlinesource.leserver;

import android.util.Log;

import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UrlUtils {
	public static String encodeUrl(RequestParams parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        
        for (int loc = 0 ; loc < parameters.size(); loc ++) {
        	String key = parameters.getKey(loc);
        	// Looks the value up by key, so for a duplicated key the null check uses the first
        	// occurrence while the appended value comes from getValueAt at this index.
        	String value = parameters.getValue(key);
        	if(value == null){
        		Log.i("encodeUrl", "key:"+key+" 's value is null");
        	}else{
                // The one-argument URLEncoder.encode uses the platform default charset.
                sb.append(URLEncoder.encode(parameters.getKey(loc)) + "="
                        + URLEncoder.encode(parameters.getValueAt(loc)));
        	}

            // The separator is added even after a skipped pair, so with a=1, b missing and c=3 the
            // result is "a=1&&c=3".
            if (loc < (parameters.size() - 1)) {
                sb.append("&");
            }
        }

        return sb.toString();
    }
	
	private static boolean isEmpty(RequestParams bundle) {
        return (null == bundle) || (0 == bundle.size());
    }
	
	/**
	 * Joins key=value pairs with &, so uid=7 and time=1 give "uid=7&time=1". Each value is the
	 * first one stored for its key, and a missing value appends the text null. Null or empty
	 * params give "".
	 */
	public static String encodeParams(RequestParams httpParams) {
        String ret = "";

        if ((null != httpParams) && !isEmpty(httpParams)) {
            StringBuilder buf = new StringBuilder();
            String key = "";
            String value = "";
            int count = 0;

            for(int loc = 0; loc < httpParams.size(); loc++) {
            	key = httpParams.getKey(loc);
                if (0 != count) {
                    buf.append("&");
                }

                try {
                    buf.append(URLEncoder.encode(key, "UTF-8")).append("=");
                    value = httpParams.getValue(key);
                    buf.append(value);
                } catch (UnsupportedEncodingException e) {
                }

                count++;
            }

            ret = buf.toString();
        }

        return ret;
    }
	
    /**
     * Copies the entity into a Music2. The single bitrate fills both extraInfo and a one-item
     * bitrates list, and albumId is set to empty.
     */
    public static Music2 toBaiduMusic(LeServerSongEntity curMusic) {
    	Music2 baiduMusic = new Music2();
    	baiduMusic.songId = curMusic.getId();
    	baiduMusic.title = curMusic.getTitle();
    	baiduMusic.artist = curMusic.getArtist();
    	baiduMusic.albumTitle = curMusic.getAlbum();
    	baiduMusic.extraInfo = curMusic.getBitRate();
    	ArrayList<String> bitrates = new ArrayList<String>();
    	bitrates.add(curMusic.getBitRate());
    	baiduMusic.bitrates = bitrates;
    	baiduMusic.albumId = "";
        return baiduMusic;
    }
    
    public static List<Music2> toBaiduMusicList(List<LeServerSongEntity> songList) {
        List<Music2> musicList = new ArrayList<Music2>();
        
        for (LeServerSongEntity entity : songList) {
            Music2 music = toBaiduMusic(entity);
            
            // toBaiduMusic never returns null, so each entity yields exactly one Music2; a null
            // songList throws when the loop starts.
            if (null != music) {
                musicList.add(music);
            }
        }
        
        return musicList;
    }
}
