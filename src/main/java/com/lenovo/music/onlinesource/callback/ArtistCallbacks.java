package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.model.SongList;

public interface ArtistCallbacks {

    /**
     * Each load callback receives what its name says: one artist arrives as an Artist2, an
     * artist's albums as an AlbumList2, an artist's songs as a SongList.
     */
    public interface ArtistLoadCallbacks {
        // 歌手列表相关
        void onGetHotArtistList(ArtistList2 artistList);

        interface AreaArtistLoadCallback {
            void onGetArtistInArea(ArtistList2 artistList);
        }
        // 歌手相关
        void onGetArtist(Artist2 artist);
        // 专辑相关
        void onGetArtistAlbumList(AlbumList2 albumList);
        // 歌曲相关
        void onGetArtistMusicList(SongList musicList);
    }

}
