/*
 * Holds one album's id, name, artist id and name, song count, art string and a list of song ids,
 * as a BaseResult whose status starts at OK. Both clone paths go through copy, which builds a new
 * Album2 field by field. Equality compares the toString text of the two objects.
 */
package com.lenovo.music.localsource.localdata.entity;

import java.util.List;

public class Album2 extends BaseResult {
    private long albumId;
    private String albumName;
    private long artistId;
    private String artistName;
    private int songCount;
    private String albumArt;
    /**
     * Has a setter but no getter here, and toString does not print it, so two albums that differ
     * only in this list are equal.
     */
    private List<Long> songIds;

    @Override public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override public BaseResult cloneEntity() {
        return copy();
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getSongCount() {
        return songCount;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumId(long mId) {
        this.albumId = mId;
    }

    public void setAlbumName(String mName) {
        this.albumName = mName;
    }

    public void setArtistId(long mArtistId) {
        this.artistId = mArtistId;
    }

    public void setArtistName(String mArtistName) {
        this.artistName = mArtistName;
    }

    public void setSongCount(int mSongCount) {
        this.songCount = mSongCount;
    }

    public void setAlbumArt(String mArt) {
        this.albumArt = mArt;
    }

    public void setSongIds(List<Long> items) {
        songIds = items;
    }

    /**
     * This text is the equality key, so changing a label, the field order or the set of printed
     * fields changes which albums compare equal. With id 4, name "Blue" and the rest unset, it
     * begins Album2[mId=4, mName=Blue, mArtistId=0, mArtistName=null.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Album2.class.getSimpleName())
              .append("[")
              .append("mId=")
              .append(albumId)
              .append(", mName=")
              .append(albumName)
              .append(", mArtistId=")
              .append(artistId)
              .append(", mArtistName=")
              .append(artistName)
              .append(", mSongCount=")
              .append(songCount)
              .append(", mArt=")
              .append(albumArt)
              .append("]");
        return buffer.toString();
    }

    /**
     * The copy gets the default OK status rather than this object's status, and it receives the
     * same songIds list object, not a new list.
     */
    public Album2 copy() {
        Album2 album = new Album2();
        album.setAlbumId(albumId);
        album.setAlbumName(albumName);
        album.setArtistId(artistId);
        album.setArtistName(artistName);
        album.setSongCount(songCount);
        album.setAlbumArt(albumArt);
        album.setSongIds(songIds);
        return album;
    }

    /**
     * A null argument gives false; any other object of any class is equal when its toString
     * returns the same text, and the class-name prefix keeps other entity types apart.
     */
    @Override public boolean equals(Object obj) {
        return obj != null && toString().equals(obj.toString());
    }
}
