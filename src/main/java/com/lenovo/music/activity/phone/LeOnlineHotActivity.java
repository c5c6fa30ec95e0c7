/*
 * Checks the network in load; without a network, showSongs(null) runs at once, and otherwise
 * requestSongs starts an asynchronous top-list request whose callback calls showSongs. showSongs
 * rebuilds songs and builds one row per song from that list, so a row's position is its index in
 * songs. Subclasses override requestSongs to fetch a different list and keep the rest.
 */
package com.lenovo.music.activity.phone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.onlinesource.callback.TopListCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.onlinesource.model.TopListDescriptionList2;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The online hot songs (top list type "2"), "title - artist" a row. A tap plays the list from
 * that song. Without network the no-network message shows and the list stays empty.
 */
public class LeOnlineHotActivity extends PhoneListPage {

    /**
     * Songs asked for in one request; only the first page (offset 0) is fetched.
     */
    static final int PAGE_SIZE = 50;

    /**
     * Replaced on every result; onItemClick indexes into it by row position.
     */
    protected List<Music2> songs = new ArrayList<Music2>();

    @Override
    protected MusicPageType getPageType() {
        return MusicPageType.ONLINE_HOT;
    }

    @Override
    protected int getTitleId() {
        return R.string.online_top_hot_songs;
    }

    @Override
    protected void load() {
        // A true return means there is no network; the null result then selects the no-network
        // empty text.
        if (MusicUtils.handleNoNetwork(this)) {
            showSongs(null);
            return;
        }
        requestSongs();
    }

    protected void requestSongs() {
        ManagerFactory.getInstance(this).getTopListRepository(this).getTopList(this, "2", 0,
                PAGE_SIZE, new TopListCallbacks.TopListLoadCallbacks() {
                    @Override
                    public void onGetTopList(SongList tracks) {
                        showSongs(tracks);
                    }

                    // Description lists are not used on this page.
                    @Override
                    public void onGetDescriptionList(TopListDescriptionList2 topLists) {
                    }
                });
    }

    protected void showSongs(SongList result) {
        // The request's callback can arrive while the page is closing; nothing is shown then.
        if (isFinishing()) {
            return;
        }
        songs = new ArrayList<Music2>();
        // A failed result or one without songs leaves songs empty, so the list shows its empty
        // text.
        if (BaseObject2.checkSuccess(result) && result.getSongs() != null) {
            songs.addAll(result.getSongs());
        }
        List<String> rows = new ArrayList<String>();
        for (Music2 music : songs) {
            rows.add(music.title + " - " + music.artist);
        }
        // A null result shows the no-network text, and any other result without songs shows the
        // plain empty text.
        showList(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows),
                getString(result == null ? R.string.online_no_network : R.string.phone_list_empty));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the current songs are ignored.
        if (position >= 0 && position < songs.size()) {
            PlayProxy.playOnlineWithCheck(this, songs, songs.get(position));
        }
    }
}
