package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.WebConfig;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;

import com.baidu.music.model.Topic;
import com.baidu.music.model.TopicList;
import com.baidu.utils.StringUtils;

import java.util.HashMap;

/**
 * Topics (official song lists): the list, a page at a time, and one topic with its songs.
 */
public class TopicManager {

    private static TopicManager instance = null;

    private Context mContext;

    private TopicManager(Context context) {
        mContext = context;
    }

    public static synchronized TopicManager getInstance(Context context) {
        if (instance == null) {
            instance = new TopicManager(context);
        }
        return instance;
    }

    public interface TopicListener {
        void onGetTopicList(TopicList topicList);

        void onGetTopic(Topic topic);
    }

    public TopicList getTopicListSync(Context context, int pageNo, int pageSize) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(WebConfig.PARAMETER_PAGE_NO, String.valueOf(pageNo));
        params.put(WebConfig.PARAMETER_PAGE_SIZE, String.valueOf(pageSize));
        return new DataAcquirer<TopicList>().acquire(context, WebConfig.GET_TOPIC_LIST_URL, params, new TopicList());
    }

    /** The topic by its code; a blank code gives -904 without a request. */
    public Topic getTopicSync(Context context, String code) {
        Topic topic = new Topic();
        if (StringUtils.isBlank(code)) {
            topic.setErrorCode(-904);
            return topic;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        return new DataAcquirer<Topic>().acquire(context, WebConfig.GET_TOPIC_URL, params, topic);
    }

    public void getTopicListAsync(final Context context, final int pageNo, final int pageSize,
            final TopicListener listener) {
        DataRequestThreadPool.submit(new Job() {
            TopicList mResult;

            @Override
            protected void run() {
                mResult = getTopicListSync(context, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetTopicList(mResult);
                }
            }
        });
    }

    public void getTopicAsync(final Context context, final String code, final TopicListener listener) {
        DataRequestThreadPool.submit(new Job() {
            Topic mResult;

            @Override
            protected void run() {
                mResult = getTopicSync(context, code);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetTopic(mResult);
                }
            }
        });
    }
}
