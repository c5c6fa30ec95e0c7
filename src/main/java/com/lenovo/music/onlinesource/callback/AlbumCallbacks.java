package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.ChannelList;
import com.lenovo.music.onlinesource.model.SearchResult2;
import com.lenovo.music.onlinesource.model.SearchSuggestions;

public interface AlbumCallbacks {

    interface AlbumListCallback {
        void onAlbumList(ChannelList albums);
    }

    /**
     * Album info, tracks, cover path, description and name each arrive through a separate
     * callback.
     */
    interface AlbumInfoCallbacks {
        void onAlbumInfo(SearchResult2 albums);

        void onAlbumTracks(SearchSuggestions tracks);

        void onAlbumCover(String cover_path);

        void onAlbumDesc(String description);

        void onAlbumName(String name);
    }
}
