/*
 * Lazily creates one process-wide provider and hands out the shared local data stores: albums,
 * artists, downloads, folders, songs, playlists and recent music. Each getter passes the stored
 * application context to that store's own getInstance, so callers reach every store through one
 * entry point.
 */
package com.lenovo.music.localsource.localdata;

import android.content.Context;

public class LocalStoreProvider {
    protected Context context;
    private static volatile LocalStoreProvider instance;
    /**
     * Double-checked lazy singleton. The volatile field lets the first, unlocked read see a fully
     * built object, and the lock allows only one construction.
     */
    public static LocalStoreProvider getInstance(Context context){
        if (instance != null)
            return  instance;
        synchronized (LocalStoreProvider.class) {
            if (instance == null) {
                instance = new LocalStoreProvider(context);
            }
        }   return  instance;


    }
    private  LocalStoreProvider(Context context){
        // Only the application context is kept. Later calls pass a different context, but it is
        // ignored once the instance exists.
        this.context = context.getApplicationContext();
    }

    public LocalAlbumManager getAlbumStore(){
        return LocalAlbumManager.getInstance(context);
    }

    public LocalArtistManager getArtistStore(){
        return LocalArtistManager.getInstance(context);
    }

    public DownloadedMusicManager getDownloadedMusicStore(){
        return DownloadedMusicManager.getInstance(context);
    }

    public FolderDataManager getFolderStore(){
        return FolderDataManager.getInstance(context);
    }

    public MusicDataManager getSongStore(){
        return MusicDataManager.getInstance(context);
    }

    public PlaylistLocalStore getPlaylistStore() { return  PlaylistLocalStore.getInstance(context);}

    public RecentMusicLocalStore getRecentMusicStore(){return  RecentMusicLocalStore.getInstance(context);}
}
