package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.ChannelList;
import com.lenovo.music.onlinesource.model.SearchResult2;
import com.lenovo.music.onlinesource.model.SearchSuggestions;

public interface SearchCallbacks {

    interface LrcPicListCallback {
        void onGetLrcPicList(ChannelList lrcPicList);
    }

    /**
     * Search results, suggestions, artist avatar URL, lyric text and album picture URL each
     * arrive through a separate callback.
     */
    interface MusicSearchCallbacks {
        void onSearchMusic(SearchResult2 result);

        void onGetSearchSuggestion(SearchSuggestions suggestions);

        void onSearchArtistAvatar(String url);

        void onSearchLyric(String lyric);

        void onSearchAlbumPicture(String url);
    }
}
