/*
 * A process-wide singleton that fetches album data. The sync methods build a parameter map and
 * return what DataAcquirer yields for one URL. The async methods run those same sync methods as a
 * Job on DataRequestThreadPool and give the result to the listener in onPostRun. Fetches use the
 * context passed to each call, not the one stored in mContext.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.WebConfig;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;

import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;

import java.util.HashMap;

/**
 * Albums: one album with its songs, and the recommended new albums.
 */
public class AlbumManager {

    private static AlbumManager instance = null;

    private Context mContext;

    private AlbumManager(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context of the
     * first call is the one kept, and later contexts are ignored.
     */
    public static synchronized AlbumManager getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumManager(context);
        }
        return instance;
    }

    public interface AlbumListener {
        void onGetAlbum(Album album);

        void onGetAlbumList(AlbumList albumList);

        void onGetNewAlbumList(AlbumList albumList);
    }

    public Album getAlbumSync(Context context, long albumId) {
        Album album = new Album();
        // An id of zero or less returns an error album with code -904 and makes no request.
        if (albumId <= 0) {
            album.setErrorCode(-904);
            return album;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(WebConfig.ALBUM_ID, String.valueOf(albumId));
        return new DataAcquirer<Album>().acquire(context, WebConfig.GET_ALBUM_ITEM_URL, params, album);
    }

    public AlbumList getNewAlbumListSync(Context context, int limit) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The limit is sent as given with no range check, so 0 or a negative number goes to the
        // server as is.
        params.put("limit", String.valueOf(limit));
        return new DataAcquirer<AlbumList>().acquire(context, WebConfig.GET_NEW_ALBUM_LIST_URL, params,
                new AlbumList());
    }

    public void getAlbumAsync(final Context context, final long albumId, final AlbumListener listener) {
        DataRequestThreadPool.submit(new Job() {
            Album mResult;

            @Override
            protected void run() {
                mResult = getAlbumSync(context, albumId);
            }

            @Override
            protected void onPostRun() {
                // With a null listener the request still runs, but its result is dropped.
                if (listener != null) {
                    listener.onGetAlbum(mResult);
                }
            }
        });
    }

    public void getNewAlbumListAsync(final Context context, final int limit, final AlbumListener listener) {
        DataRequestThreadPool.submit(new Job() {
            AlbumList mResult;

            @Override
            protected void run() {
                mResult = getNewAlbumListSync(context, limit);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetNewAlbumList(mResult);
                }
            }
        });
    }
}
