/*
 * Wraps a possibly null list of Artist2 results with a count, an emptiness test, a deep copy and
 * positional equality. A null list counts as empty throughout, so getCount returns 0 for it
 * instead of failing. The static isResultOk checks both that the wrapper exists and that its
 * status is OK.
 */
package com.lenovo.music.localsource.localdata.entity;

import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtistList2 extends BaseResult {
    private List<Artist2> artists;

    @Override public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override public BaseResult cloneEntity() {
        return copy();
    }

    public List<Artist2> getArtists() {
        return artists;
    }

    public int getCount() {
        return isEmpty() ? 0 : artists.size();
    }

    public void setArtists(List<Artist2> mItems) {
        artists = mItems;
    }

    public boolean isEmpty() {
        return artists == null || artists.isEmpty();
    }

    public static boolean isResultOk(ArtistList2 artistList) {
        return artistList != null && artistList.getStatus() == Status.OK;
    }

    public ArtistList2 copy() {
        ArtistList2 artistList = new ArtistList2();
        // When the source has no artists, the copy's list stays null. Otherwise every artist is
        // copied individually, so edits to the copy's elements do not reach the source.
        if (!isEmpty()) {
            List<Artist2> items = new ArrayList<Artist2>();
            for (Artist2 artist : artists) {
                items.add(artist.copy());
            }
            artistList.setArtists(items);
        }
        return artistList;
    }

    @Override public boolean equals(Object obj) {
        if (obj instanceof ArtistList2) {
            ArtistList2 otherArtistList = (ArtistList2) obj;
            // The count check makes a null list equal an empty one. It also guarantees that get(i)
            // on the other list stays in range.
            if (getCount() != otherArtistList.getCount()) return false;
            if (getCount() == 0) return true;

            for (int i = 0; i < artists.size(); i++) {
                Artist2 curArtist = artists.get(i);
                Artist2 otherArtist = otherArtistList.getArtists().get(i);
                // Artists are compared pairwise by index, so order matters: [A, B] and [B, A] are
                // unequal.
                boolean isEqual = MusicUtils.isEqual(curArtist, otherArtist);
                if (!isEqual) return false;
            }
            return true;
        }
        return false;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Lines are joined with CRLF after each artist, including the last. An empty or null list
        // gives an empty string.
        if (!isEmpty()) {
            for (Artist2 artist : artists) {
                sb.append(artist.toString()).append("\r\n");
            }
        }
        return sb.toString();
    }
}
