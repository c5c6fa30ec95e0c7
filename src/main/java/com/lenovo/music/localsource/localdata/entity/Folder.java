/*
 * Holds a folder's name, data string, song count and song id list as a BaseResult. copy builds a
 * fresh Folder field by field, and both clone methods return that copy. Two folders are equal when
 * their toString texts match.
 */
package com.lenovo.music.localsource.localdata.entity;

import java.util.List;

public class Folder extends BaseResult {
    private String name;
    private String data;
    private int songCount;
    /**
     * Only set and passed along by copy, never printed, so it does not affect equality.
     */
    private List<Long> songIds;

    @Override public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override public BaseResult cloneEntity() {
        return copy();
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public void setData(String mData) {
        this.data = mData;
    }

    public void setSongCount(int mSongCount) {
        this.songCount = mSongCount;
    }

    public void setSongIds(List<Long> items) {
        songIds = items;
    }

    /**
     * The equality key. With name "Rock", null data and count 2 it reads Folder[mName=Rock,
     * mData=null, mSongCount=2].
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Folder.class.getSimpleName())
              .append("[")
              .append("mName=")
              .append(name)
              .append(", mData=")
              .append(data)
              .append(", mSongCount=")
              .append(songCount)
              .append("]");
        return buffer.toString();
    }

    /**
     * The copy keeps the default OK status and shares the same songIds list object.
     */
    public Folder copy() {
        Folder folder = new Folder();
        folder.setName(name);
        folder.setData(data);
        folder.setSongCount(songCount);
        folder.setSongIds(songIds);
        return folder;
    }

    @Override public boolean equals(Object obj) {
        return obj != null && toString().equals(obj.toString());
    }
}
