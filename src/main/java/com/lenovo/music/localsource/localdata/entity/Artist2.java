/*
 * Holds one artist's id, name, album count, song count and a list of song ids, as a BaseResult
 * that starts with OK status. Both clone methods return copy, which fills a new Artist2 through
 * its setters. Equality is decided by comparing toString output.
 */
package com.lenovo.music.localsource.localdata.entity;

import java.util.List;

public class Artist2 extends BaseResult {
    private long artistId;
    private String artistName;
    private int albumCount;
    private int songCount;
    /**
     * Not printed by toString, so it plays no part in equality. No getter exists here.
     */
    private List<Long> songIds;

    @Override public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override public BaseResult cloneEntity() {
        return copy();
    }

    public long getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setArtistId(long mId) {
        this.artistId = mId;
    }

    public void setArtistName(String mName) {
        this.artistName = mName;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public void setSongCount(int mSongCount) {
        this.songCount = mSongCount;
    }

    public void setSongIds(List<Long> items) {
        songIds = items;
    }

    /**
     * Serves as the equality key. For id 9, name null, 2 albums and 15 songs it reads
     * Artist2[mId=9, mName=null, mAlbumCount=2, mSongCount=15].
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Artist2.class.getSimpleName())
              .append("[")
              .append("mId=")
              .append(artistId)
              .append(", mName=")
              .append(artistName)
              .append(", mAlbumCount=")
              .append(albumCount)
              .append(", mSongCount=")
              .append(songCount)
              .append("]");
        return buffer.toString();
    }

    /**
     * Status is not carried over, so the copy reports OK. The songIds reference is shared with the
     * source.
     */
    public Artist2 copy() {
        Artist2 artist = new Artist2();
        artist.setArtistId(artistId);
        artist.setArtistName(artistName);
        artist.setAlbumCount(albumCount);
        artist.setSongCount(songCount);
        artist.setSongIds(songIds);
        return artist;
    }

    /**
     * False for null; otherwise true exactly when the other object's toString text matches,
     * whatever its class.
     */
    @Override public boolean equals(Object obj) {
        return obj != null && toString().equals(obj.toString());
    }
}
