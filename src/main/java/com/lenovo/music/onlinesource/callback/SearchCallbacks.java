package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.SongList;

public interface SearchCallbacks {

    interface SearchResultCallback {

        /**
         * Search results arrive as one SongList.
         */
        void onSearchResult(SongList songs);

    }
}
