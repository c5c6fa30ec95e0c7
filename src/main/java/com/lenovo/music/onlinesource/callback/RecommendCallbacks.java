package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.onlinesource.model.TopListDescriptionList2;

public interface RecommendCallbacks {

    /**
     * Recommended tracks arrive as a SongList, and new top lists as a TopListDescriptionList2.
     */
    interface RecommendLoadCallback {
        void onRecommendLoaded(SongList tracks);

        void onRecommendNew(TopListDescriptionList2 topLists);
    }
}
