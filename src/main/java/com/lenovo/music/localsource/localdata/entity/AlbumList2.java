/*
 * Wraps a possibly null list of Album2 results with a count, an emptiness test, a deep copy and
 * element-by-element equality. getCount and isEmpty treat a null list like an empty one, and copy,
 * equals and toString all branch on that. The static helper checks that a list result exists and
 * carries OK status.
 */
package com.lenovo.music.localsource.localdata.entity;

import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumList2 extends BaseResult {
    private List<Album2> albums;

    @Override public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override public BaseResult cloneEntity() {
        return copy();
    }

    public List<Album2> getAlbums() {
        return albums;
    }

    public int getCount() {
        return isEmpty() ? 0 : albums.size();
    }

    public void setAlbums(List<Album2> mItems) {
        albums = mItems;
    }

    public boolean isEmpty() {
        return albums == null || albums.isEmpty();
    }

    public static boolean isResultOk(AlbumList2 albumList) {
        return albumList != null && albumList.getStatus() == Status.OK;
    }

    public AlbumList2 copy() {
        AlbumList2 albumList = new AlbumList2();
        // A null or empty source leaves the copy's list null rather than an empty list. Each album
        // is duplicated with Album2.copy, and the new wrapper keeps its own default OK status.
        if (!isEmpty()) {
            List<Album2> items = new ArrayList<Album2>();
            for (Album2 album : albums) {
                items.add(album.copy());
            }
            albumList.setAlbums(items);
        }
        return albumList;
    }

    @Override public boolean equals(Object obj) {
        if (obj instanceof AlbumList2) {
            AlbumList2 otherAlbumList = (AlbumList2) obj;
            // Comparing counts first makes null and empty lists equal. It also keeps the indexed
            // loop below inside the other list's bounds.
            if (getCount() != otherAlbumList.getCount()) return false;
            if (getCount() == 0) return true;

            for (int i = 0; i < albums.size(); i++) {
                Album2 curAlbum = albums.get(i);
                Album2 otherAlbum = otherAlbumList.getAlbums().get(i);
                // Albums are matched by position, so the same albums in a different order make the
                // lists unequal.
                boolean isEqual = MusicUtils.isEqual(curAlbum, otherAlbum);
                if (!isEqual) return false;
            }
            return true;
        }
        return false;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Each album's text is followed by CRLF. A null or empty list yields an empty string.
        if (!isEmpty()) {
            for (Album2 album : albums) {
                sb.append(album.toString()).append("\r\n");
            }
        }
        return sb.toString();
    }
}
