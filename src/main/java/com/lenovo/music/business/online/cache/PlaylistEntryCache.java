/*
 * Keeps an in-memory map from playlist id to OnlinePlaylist, filled either from a PlaylistDetail
 * converted by storeOnlinePlaylist or from a ready OnlinePlaylist. The two async methods each
 * start a new thread that writes under the shared lock, and getPlaylistEntry reads under the same
 * lock. A read right after an async call may therefore not see the new entry yet. When an entry
 * for an id is replaced, release is called on the previous object.
 */
package com.lenovo.music.business.online.cache;

import android.text.TextUtils;

import com.lenovo.music.entry.OnlinePlaylist;
import com.lenovo.music.onlinesource.model.PlaylistDetail;

import java.util.HashMap;
import java.util.Map;

public class PlaylistEntryCache {
    
    /**
     * A plain HashMap, so reads and writes go through lock.
     */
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
                synchronized (lock) {
                    storeOnlinePlaylist(pList);
                }
            }
        });
        cacheThread.start();
        
    }
    
    /**
     * Takes no lock itself; cacheOnlinePlaylistAsync calls it inside the lock. A null detail or an
     * empty list id is ignored.
     */
    public static void storeOnlinePlaylist(PlaylistDetail pList) {
        if (pList != null
                && !TextUtils.isEmpty(pList.getListId())){
            
            OnlinePlaylist olp = new OnlinePlaylist();
            olp.setPlaylistId(pList.getListId());
            olp.setTitle(pList.getTitle());
            olp.setPicUrl(pList.getPic300());
            olp.setTag(pList.getTag());
            olp.setPlayCount(pList.getListenum());
            olp.setDescription(pList.getDesc());
            olp.setMusicList(pList.getItems());
            // The song count comes from the item list's size, or 0 when the items are null.
            olp.setSongCount(pList.getItems() == null ? 0 : pList.getItems().size());
            
            // put returns the entry previously stored for this id, which is released once it has
            // been replaced.
            OnlinePlaylist temp = playlistCache.put(pList.getListId(), olp);
            if (temp != null)
                temp.release();
            
        }
    }
    
    public static void cachePlaylistEntryAsync(
            final OnlinePlaylist playlistEntry) {
        
        if (playlistEntry != null
                && !TextUtils.isEmpty(playlistEntry.getPlaylistId())){
            
            Thread cacheThread = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    synchronized (lock) {
                        
                        OnlinePlaylist temp = playlistCache.put(
                                playlistEntry.getPlaylistId(), playlistEntry);
                        // The identity check skips release when the same object is cached again,
                        // since releasing it would affect the entry now stored.
                        if (temp != null && temp != playlistEntry)
                            temp.release();
                        
                    }
                }
            });
            cacheThread.start();
            
        }
    }
    
    public static OnlinePlaylist getPlaylistEntry(String playlistId) {
        synchronized (lock) {
            return playlistCache.get(playlistId);
        }
    }
}
