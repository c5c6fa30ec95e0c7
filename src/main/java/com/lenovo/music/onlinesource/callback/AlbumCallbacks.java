package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.Album2;
import com.lenovo.music.onlinesource.model.AlbumList2;

public interface AlbumCallbacks {

    /**
     * One album arrives as an Album2; new-album lists and album lists each arrive as an AlbumList2.
     */
    public interface AlbumLoadCallbacks {
        void onGetAlbum(Album2 album);

        void onGetNewAlbumList(AlbumList2 albumList);

        void onGetAlbumList(AlbumList2 albumList);
    }

}
