package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.SongList;

public interface FreshMusicCallbacks {

    interface FreshMusicLoadCallback {

        /**
         * The fresh-music list arrives as one SongList.
         */
        void onGetFreshMusic(SongList songs);

    }
}
