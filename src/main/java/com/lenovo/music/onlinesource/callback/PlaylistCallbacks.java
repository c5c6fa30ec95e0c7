/*
 * Nested listener types for playlist loads: one receives a PlaylistDetail through
 * onGetPlayListInfo, the other a PlaylistPage through onGetPlayList; each is implemented on its
 * own.
 */
package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.PlaylistDetail;
import com.lenovo.music.onlinesource.model.PlaylistPage;

public interface PlaylistCallbacks {

    public interface PlaylistLoadCallbacks {
        public static interface PlaylistInfoCallback {
            public void onGetPlayListInfo(PlaylistDetail playlist);
        }

        public static interface PlaylistPageCallback {
            public void onGetPlayList(PlaylistPage playlistPage);
        }
    }
}
