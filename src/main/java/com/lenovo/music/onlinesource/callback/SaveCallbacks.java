package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.Album2;
import com.lenovo.music.onlinesource.model.AlbumList2;

public interface SaveCallbacks {

    /**
     * Success reports a single Album2; failure and removal each report an AlbumList2.
     */
    public interface ItemSaveCallbacks {
        void onSaveDone(Album2 album);

        void onSaveFailed(AlbumList2 albums);

        void onRemoved(AlbumList2 albums);
    }

}
