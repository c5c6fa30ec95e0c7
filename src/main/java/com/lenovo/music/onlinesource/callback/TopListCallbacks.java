package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.onlinesource.model.TopListDescriptionList2;

public interface TopListCallbacks {

    /**
     * A top list's songs arrive as a SongList, and top-list descriptions as a TopListDescriptionList2.
     */
    interface TopListLoadCallbacks {
        void onGetTopList(SongList musicList);

        void onGetDescriptionList(TopListDescriptionList2 descriptionList);
    }
}
