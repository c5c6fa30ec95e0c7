package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.Topic2;
import com.lenovo.music.onlinesource.model.TopicList2;

public interface TopicCallbacks {

    /**
     * One topic arrives as a Topic2; a topic list arrives as a TopicList2.
     */
    interface TopicLoadCallbacks {
        void onGetTopic(Topic2 topic);

        void onGetTopicList(TopicList2 topicList);
    }
}
