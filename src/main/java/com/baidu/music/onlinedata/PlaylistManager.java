/*
 * A singleton for song lists. getPlayListSync fetches a page of lists, filtered by tag when one is
 * given, and getPlayListInfoSync fetches one list by id. The async getPlayList and
 * getPlayListInfo, which have no Async suffix, run these sync methods as Jobs on
 * DataRequestThreadPool and deliver their results in onPostRun.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.WebConfig;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;

import com.baidu.music.model.Playlist;
import com.baidu.music.model.PlaylistMusicList;
import com.baidu.utils.StringUtils;

import java.util.HashMap;

/**
 * Official song lists (歌单): the lists of a tag, a page at a time, and one list with its songs.
 */
public class PlaylistManager {

    private static PlaylistManager instance = null;

    private Context mContext;

    private PlaylistManager(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept; the fetches use the context passed to each call instead.
     */
    public static synchronized PlaylistManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistManager(context);
        }
        return instance;
    }

    public interface PlayListInterface {
        public interface onGetPlayListListener {
            void onGetPlayList(Playlist playlist);
        }

        public interface onGetPlayListInfoListener {
            void onGetPlayListInfo(PlaylistMusicList playlist);
        }
    }

    /** A blank tag lists every song list. */
    public Playlist getPlayListSync(Context context, int pageNo, int pageSize, String tag) {
        // The page number and size are built here directly rather than through a shared helper,
        // and are sent with no range check.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(WebConfig.PARAMETER_PAGE_NO, String.valueOf(pageNo));
        params.put(WebConfig.PARAMETER_PAGE_SIZE, String.valueOf(pageSize));
        // A tag of only spaces counts as blank, so it is left out and the full listing is
        // requested.
        if (!StringUtils.isBlank(tag)) {
            params.put("tag", tag);
        }
        return new DataAcquirer<Playlist>().acquire(context, WebConfig.GET_GEDAN_LIST, params, new Playlist());
    }

    public PlaylistMusicList getPlayListInfoSync(Context context, String listid) {
        PlaylistMusicList list = new PlaylistMusicList();
        // A null or blank id returns the list object with error code -904 and makes no request; on
        // the normal path the same object is passed to acquire.
        if (StringUtils.isBlank(listid)) {
            list.setErrorCode(-904);
            return list;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // The id is sent exactly as given, without trimming.
        params.put("listid", listid);
        return new DataAcquirer<PlaylistMusicList>().acquire(context, WebConfig.GET_GEDAN_INFO, params, list);
    }

    public void getPlayList(final Context context, final int pageNo, final int pageSize, final String tag,
            final PlayListInterface.onGetPlayListListener listener) {
        DataRequestThreadPool.submit(new Job() {
            Playlist mResult;

            @Override
            protected void run() {
                mResult = getPlayListSync(context, pageNo, pageSize, tag);
            }

            @Override
            protected void onPostRun() {
                // With a null listener the page is fetched but not delivered.
                if (listener != null) {
                    listener.onGetPlayList(mResult);
                }
            }
        });
    }

    public void getPlayListInfo(final Context context, final String listid,
            final PlayListInterface.onGetPlayListInfoListener listener) {
        DataRequestThreadPool.submit(new Job() {
            PlaylistMusicList mResult;

            @Override
            protected void run() {
                mResult = getPlayListInfoSync(context, listid);
            }

            @Override
            protected void onPostRun() {
                // With a null listener the result is discarded after the request.
                if (listener != null) {
                    listener.onGetPlayListInfo(mResult);
                }
            }
        });
    }
}
