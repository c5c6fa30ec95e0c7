package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.model.SongList;

public interface SongCallbacks {

    /**
     * Each load callback receives the type in its signature: albums arrive as an Artist2, songs as
     * an AlbumList2.
     */
    public interface SongListCallbacks {
        // 歌手相关
        void onArtistLoaded(ArtistList2 artists);

        interface ArtistCallbacks {
            void onArtistDetail(ArtistList2 artistDetail);
        }
        // 专辑相关
        void onAlbumLoaded(Artist2 albums);
        // 歌曲相关
        void onSongLoaded(AlbumList2 songs);
        // 列表相关
        void onPlaylistLoaded(SongList songs);
    }

}
