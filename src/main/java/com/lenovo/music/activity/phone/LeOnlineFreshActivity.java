/*
 * Reuses the hot-song page's network check, rows and tap handling, and replaces only the request.
 * requestSongs asks the fresh-music manager for PAGE_SIZE (50) songs and passes the callback's
 * result to the inherited showSongs.
 */
package com.lenovo.music.activity.phone;

import com.lenovo.music.R;
import com.lenovo.music.onlinesource.callback.FreshMusicCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.SongList;

/**
 * The online new songs, from the fresh-music manager, shown and played like the hot songs.
 */
public class LeOnlineFreshActivity extends LeOnlineHotActivity {

    @Override
    protected MusicPageType getPageType() {
        return MusicPageType.ONLINE_FRESH;
    }

    @Override
    protected int getTitleId() {
        return R.string.online_top_new_songs;
    }

    @Override
    protected void requestSongs() {
        // Reached only from the inherited load after MusicUtils.handleNoNetwork returned false.
        ManagerFactory.getInstance(this).getFreshMusicManager(this).getFreshMusicListAsync(this,
                PAGE_SIZE, new FreshMusicCallbacks.FreshMusicLoadCallback() {
                    @Override
                    public void onGetFreshMusic(SongList result) {
                        showSongs(result);
                    }
                });
    }
}
