package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.Topic2;
import com.lenovo.music.onlinesource.model.TopicList2;

public interface RankCallbacks {

    /**
     * A load delivers one Topic2; an update delivers a TopicList2.
     */
    interface RankLoadCallback {
        void onRankLoaded(Topic2 topic);

        void onRankUpdated(TopicList2 topicList);
    }
}
