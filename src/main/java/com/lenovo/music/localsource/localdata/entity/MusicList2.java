/*
 * Wraps a possibly null list of Music2 results with a count, an emptiness test, a deep copy and
 * positional equality. A null list counts as empty everywhere. isResultOk requires a non-null
 * wrapper with OK status, and Playlist2.setSongIds relies on that check before reading the songs.
 */
package com.lenovo.music.localsource.localdata.entity;

import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicList2 extends BaseResult {
    private List<Music2> musics;

    @Override public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override public BaseResult cloneEntity() {
        return copy();
    }

    public List<Music2> getMusics() {
        return musics;
    }

    public int getCount() {
        return isEmpty() ? 0 : musics.size();
    }

    public void setMusics(List<Music2> mItems) {
        musics = mItems;
    }

    public boolean isEmpty() {
        return musics == null || musics.isEmpty();
    }

    public static boolean isResultOk(MusicList2 musicList) {
        return musicList != null && musicList.getStatus() == Status.OK;
    }

    public MusicList2 copy() {
        MusicList2 musicList = new MusicList2();
        // An empty or null source leaves the copy's list null. Otherwise each song is copied
        // through Music2.copy, so the copy holds new song objects.
        if (!isEmpty()) {
            List<Music2> items = new ArrayList<Music2>();
            for (Music2 music : musics) {
                items.add(music.copy());
            }
            musicList.setMusics(items);
        }
        return musicList;
    }

    @Override public boolean equals(Object obj) {
        if (obj instanceof MusicList2) {
            MusicList2 otherMusicList = (MusicList2) obj;
            // Comparing counts first lets a null list equal an empty one. It also ensures the
            // other list has an element at every index visited below.
            if (getCount() != otherMusicList.getCount()) return false;
            if (getCount() == 0) return true;

            for (int i = 0; i < musics.size(); i++) {
                Music2 curMusic = musics.get(i);
                Music2 otherMusic = otherMusicList.getMusics().get(i);
                // Songs are compared in list order; the same songs in a different order give
                // false.
                boolean isEqual = MusicUtils.isEqual(curMusic, otherMusic);
                if (!isEqual) return false;
            }
            return true;
        }
        return false;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Each song's full text plus CRLF is appended. A null or empty list gives an empty string.
        if (!isEmpty()) {
            for (Music2 music : musics) {
                sb.append(music.toString()).append("\r\n");
            }
        }
        return sb.toString();
    }
}
