/*
 * A singleton that fetches the focus picture list. The sync method sends a request with no
 * parameters, and the async method runs it on DataRequestThreadPool, then hands the result to the
 * listener in onPostRun.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.WebConfig;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;

import com.baidu.music.model.FocusList;

import java.util.HashMap;

/**
 * The focus pictures of the plaza.
 */
public class FocusManager {

    private static FocusManager instance = null;

    private Context mContext;

    private FocusManager(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept, but fetches use the context passed to each call.
     */
    public static synchronized FocusManager getInstance(Context context) {
        if (instance == null) {
            instance = new FocusManager(context);
        }
        return instance;
    }

    public interface FocusListener {
        void onGetFocusList(FocusList focusList);
    }

    public FocusList getFocusListSync(Context context) {
        // The parameter map is empty, so every call makes the same request.
        return new DataAcquirer<FocusList>().acquire(context, WebConfig.GET_FOCUS_LIST_URL,
                new HashMap<String, String>(), new FocusList());
    }

    public void getFocusListAsync(final Context context, final FocusListener listener) {
        DataRequestThreadPool.submit(new Job() {
            FocusList mResult;

            @Override
            protected void run() {
                mResult = getFocusListSync(context);
            }

            @Override
            protected void onPostRun() {
                // With a null listener the fetched list is discarded.
                if (listener != null) {
                    listener.onGetFocusList(mResult);
                }
            }
        });
    }
}
