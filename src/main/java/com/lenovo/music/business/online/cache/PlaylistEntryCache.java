package com.lenovo.music.business.online.cache;

import android.text.TextUtils;

import com.lenovo.music.entry.OnlinePlaylist;
import com.lenovo.music.onlinesource.model.PlaylistDetail;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide in-memory map from playlist id to playlist. An entry that is replaced has release()
 * called on it.
 */
public class PlaylistEntryCache {
    
    private static final Map<String, OnlinePlaylist> playlistCache = new HashMap<String, OnlinePlaylist>();
    private final static Object lock = new Object();
    
    /**
     * cache playlist by playlistID
     * 
     * @param pList
     */
    public static void cacheOnlinePlaylistAsync(final PlaylistDetail pList) {
        
        Thread cacheThread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                // The lock keeps this write apart from writes made by cachePlaylistEntryAsync.
                // Each call starts its own thread, so two calls for the same id can finish in
                // either order.
                synchronized (lock) {
                    storeOnlinePlaylist(pList);
                }
            }
        });
        cacheThread.start();
        
    }
    
    /**
     * Ignores a null playlist or an empty id. Within this class it runs only under lock, from
     * cacheOnlinePlaylistAsync.
     */
    public static void storeOnlinePlaylist(PlaylistDetail pList) {
        if (pList != null
                && !TextUtils.isEmpty(pList.getId())){
            
            OnlinePlaylist olp = new OnlinePlaylist();
            olp.setId(pList.getId());
            olp.setName(pList.getName());
            olp.setImageUrl(pList.getImageUrl());
            olp.setTag(pList.getTag());
            olp.setPlayCount(pList.getPlayCount());
            olp.setDescription(pList.getDescription());
            olp.setCreateTime(pList.getCreateTime());
            olp.setSongs(pList.getSongs());
            // The count is 0 when the song list is null.
            olp.setSongCount(pList.getSongs() == null ? 0 : pList.getSongs().size());
            
            // put returns the entry it displaced, which is released here once it is out of the
            // map.
            OnlinePlaylist temp = playlistCache.put(pList.getId(), olp);
            if (temp != null)
                temp.release();
            
        }
    }
    
    public static void cachePlaylistEntryAsync(
            final OnlinePlaylist playlistEntry) {
        
        // Checked on the calling thread, so no thread starts for a null playlist or an empty id.
        if (playlistEntry != null
                && !TextUtils.isEmpty(playlistEntry.getId())){
            
            Thread cacheThread = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    synchronized (lock) {
                        
                        OnlinePlaylist temp = playlistCache.put(
                                playlistEntry.getId(), playlistEntry);
                        if (temp != null)
                            temp.release();
                        
                    }
                }
            });
            cacheThread.start();
            
        }
    }
    
    public static OnlinePlaylist getPlaylistEntry(String playlistId) {
        return playlistCache.get(playlistId);
    }
}
