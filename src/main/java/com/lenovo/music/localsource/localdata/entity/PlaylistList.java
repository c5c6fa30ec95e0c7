/*
 * Wraps a possibly null list of Playlist2 results with a count, an emptiness test, a deep copy and
 * positional equality. getCount, copy, equals and toString all treat a null list as empty. The
 * static isResultOk passes only a non-null wrapper whose status is OK.
 */
package com.lenovo.music.localsource.localdata.entity;

import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistList extends BaseResult {
    private List<Playlist2> playlists;

    @Override public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override public BaseResult cloneEntity() {
        return copy();
    }

    public List<Playlist2> getPlaylists() {
        return playlists;
    }

    public int getCount() {
        return isEmpty() ? 0 : playlists.size();
    }

    public void setPlaylists(List<Playlist2> mItems) {
        this.playlists = mItems;
    }

    public boolean isEmpty() {
        // A list size is never negative, so this test amounts to checking for an empty list.
        return playlists == null || playlists.size() <= 0;
    }

    public static boolean isResultOk(PlaylistList playlistList) {
        return playlistList != null && playlistList.getStatus() == Status.OK;
    }

    public PlaylistList copy() {
        PlaylistList playlistList = new PlaylistList();
        // When there are no playlists, the copy's list stays null. Otherwise each playlist goes
        // through Playlist2.copy, which yields new playlist objects whose songIds lists are still
        // shared with the source ones.
        if (!isEmpty()) {
            List<Playlist2> items = new ArrayList<Playlist2>();
            for (Playlist2 playlist : playlists) {
                items.add(playlist.copy());
            }
            playlistList.setPlaylists(items);
        }
        return playlistList;
    }

    @Override public boolean equals(Object obj) {
        if (obj instanceof PlaylistList) {
            PlaylistList otherPlaylistList = (PlaylistList) obj;
            // The count check makes null and empty lists equal. It also keeps the indexed lookups
            // into the other list in range.
            if (getCount() != otherPlaylistList.getCount()) return false;
            if (getCount() == 0) return true;

            for (int i = 0; i < playlists.size(); i++) {
                Playlist2 curPlaylist = playlists.get(i);
                Playlist2 otherPlaylist = otherPlaylistList.getPlaylists().get(i);
                // Playlists are compared by position, so equal contents in a different order give
                // false.
                boolean isEqual = MusicUtils.isEqual(curPlaylist, otherPlaylist);
                if (!isEqual) return false;
            }
            return true;
        }
        return false;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Each playlist's text ends with CRLF. A null or empty list yields an empty string.
        if (!isEmpty()) {
            for (Playlist2 playlist : playlists) {
                sb.append(playlist.toString()).append("\r\n");
            }
        }
        return sb.toString();
    }
}
