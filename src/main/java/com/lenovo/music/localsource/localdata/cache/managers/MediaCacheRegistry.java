/*
 * Gives callers one place to reach the six per-type cache managers. It keeps the application
 * Context from its first getInstance call and passes it to each manager's lazy getInstance, so
 * every manager is built with that same Context.
 */
package com.lenovo.music.localsource.localdata.cache.managers;

import android.content.Context;

/**
 * Class that contains references to all the cache managers of the application.
 */


public class MediaCacheRegistry {
    private static volatile MediaCacheRegistry instance;
    protected Context context;

    /**
     * The Context passed by the first caller is reduced to its application Context; later
     * arguments are ignored.
     */
    public static MediaCacheRegistry getInstance(Context c) {
        if (instance != null) {
            return instance;
        }

        synchronized (MediaCacheRegistry.class) {
            if (instance == null) {
                instance = new MediaCacheRegistry(c);
            }
        }
        return instance;
    }

    /**
     * Each call returns the same AlbumCacheManager; the first call creates it.
     */
    public AlbumCacheManager getAlbumCache() {
        return AlbumCacheManager.getInstance(context);
    }

    public ArtistCacheManager getArtistCache() {
        return ArtistCacheManager.getInstance(context);
    }

    public FolderCacheManager getFolderCache() {
        return FolderCacheManager.getInstance(context);
    }

    public MusicCacheManager getMusicCache() {
        return MusicCacheManager.getInstance(context);
    }

    public PlaylistCacheManager getPlaylistCache() {
        return PlaylistCacheManager.getInstance(context);
    }

    public RecentlyCacheManager getRecentlyCache() {
        return RecentlyCacheManager.getInstance(context);
    }


    /**
     * Holding getApplicationContext() keeps this long-lived singleton from retaining the caller's
     * own Context.
     */
    private MediaCacheRegistry(Context c) {
        this.context = c.getApplicationContext();
    }


}
