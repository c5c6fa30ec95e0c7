package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.WebConfig;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;

import com.baidu.music.model.MusicList;
import com.baidu.music.model.TopListDescriptionList;
import com.baidu.utils.StringUtils;

import java.util.HashMap;

/**
 * Billboards (top lists) by type, a page at a time.
 */
public class TopListManager {

    private static TopListManager instance = null;

    private Context mContext;

    private TopListManager(Context context) {
        mContext = context;
    }

    public static synchronized TopListManager getInstance(Context context) {
        if (instance == null) {
            instance = new TopListManager(context);
        }
        return instance;
    }

    public interface TopListListener {
        void onGetTopList(MusicList musicList);

        void onGetDescriptionList(TopListDescriptionList descriptionList);
    }

    /** A page of the top list of the given type; a blank type gives -904 without a request. */
    public MusicList getTopListSync(Context context, String type, int pageNo, int pageSize) {
        MusicList list = new MusicList();
        if (StringUtils.isBlank(type)) {
            list.setErrorCode(-904);
            return list;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put(WebConfig.PARAMETER_PAGE_NO, String.valueOf(pageNo));
        params.put(WebConfig.PARAMETER_PAGE_SIZE, String.valueOf(pageSize));
        list = new DataAcquirer<MusicList>().acquire(context, WebConfig.GET_TOP_ITEM_URL, params, list);
        list.setType(type);
        return list;
    }

    public void getTopListAsync(final Context context, final String type, final int pageNo,
            final int pageSize, final TopListListener listener) {
        DataRequestThreadPool.submit(new Job() {
            MusicList mList;

            @Override
            protected void run() {
                mList = getTopListSync(context, type, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetTopList(mList);
                }
            }
        });
    }
}
