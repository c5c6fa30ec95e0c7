package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.PlaylistDetail;
import com.lenovo.music.onlinesource.model.PlaylistPage;

public interface DetailCallbacks {

    /**
     * One nested callback receives a single PlaylistDetail; the other receives a PlaylistPage.
     */
    public interface DetailListCallbacks {
        public static interface DetailItemCallback {
            public void onDetailItem(PlaylistDetail playlist);
        }

        public static interface DetailCallback {
            public void onDetail(PlaylistPage playlistList);
        }
    }
}
