package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.Music2;

public interface ListCallbacks {

    /**
     * The first load and later updates both deliver a Music2.
     */
    interface ListLoadCallback {

        void onListLoaded(Music2 music);

        void onListUpdated(Music2 music);

    }
}
