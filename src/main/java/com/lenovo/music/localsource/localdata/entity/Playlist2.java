/*
 * Describes a playlist by id, name, data, tag ids and names, description, picture URI, song count
 * and a list of song ids. The id list can be filled directly or from a MusicList2 result and read
 * back as a long array. Equality compares toString text, which here includes the song ids.
 */
package com.lenovo.music.localsource.localdata.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Entity for playlist
 * 
 */
public class Playlist2 extends BaseResult {
    private long id;
    private String name;
    private String data;
    private String tagIds;
    private String tagNames;
    private String description;
    private String picUri;
    /**
     * Kept separately from songIds: neither setSongIds overload updates it, yet getSongIdArray
     * sizes its result from it.
     */
    private int songCount;
    private List<Long> songIds;

    @Override public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override public BaseResult cloneEntity() {
        return copy();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getTagIds() {
        return tagIds;
    }

    public String getTagNames() {
        return tagNames;
    }

    public String getDescription() {
        return description;
    }

    public String getPicUri() {
        return picUri;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    public void setTagNames(String tagNames) {
        this.tagNames = tagNames;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPicUri(String picUri) {
        this.picUri = picUri;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public void setSongIds(List<Long> mItems) {
        this.songIds = mItems;
    }

    /**
     * This is the equality key and, unlike the other entities here, it prints songIds, so
     * playlists with different id lists are unequal. For an ArrayList holding 5 and 8 the text
     * contains mItems=[5, 8]. The text ends with ", ]".
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Playlist2.class.getSimpleName())
              .append("[")
              .append("mId=")
              .append(id)
              .append(", mName=")
              .append(name)
              .append(", mData=")
              .append(data)
              .append(", mTagIds=")
              .append(tagIds)
              .append(", mTagNames=")
              .append(tagNames)
              .append(", mDescription=")
              .append(description)
              .append(", mPicUri=")
              .append(picUri)
              .append(", mSongCount=")
              .append(songCount)
              .append(", mItems=")
              .append(songIds)
              .append(", ]");
        return buffer.toString();
    }

    /**
     * Sizes the array by songCount, not by the list. If songIds is null, the result is songCount
     * zeros. Extra ids beyond songCount are ignored, and a list shorter than songCount throws
     * IndexOutOfBoundsException. With songCount 2 and songIds [7, 9, 4] the result is {7, 9}.
     */
    public long[] getSongIdArray() {
        long[] items = new long[getSongCount()];
        if (songIds != null) {
            for (int i = 0; i < getSongCount(); i++) {
                items[i] = songIds.get(i);
            }
        }
        return items;
    }

    /**
     * Always installs a new ArrayList. A null input or a non-OK status leaves it empty. Otherwise
     * it holds each song's id in list order, so songs with ids 3 and 6 give [3, 6]. songCount is
     * left as it was.
     */
    public void setSongIds(MusicList2 musicList) {
        List<Long> items = new ArrayList<Long>();
        if (MusicList2.isResultOk(musicList)) {
            for (int i = 0; i < musicList.getCount(); i++) {
                items.add(musicList.getMusics().get(i).getId());
            }
        }
        this.songIds = items;
    }

    public Playlist2 copy() {
        Playlist2 playlist = new Playlist2();
        playlist.setId(id);
        playlist.setName(name);
        playlist.setData(data);
        playlist.setTagIds(tagIds);
        playlist.setTagNames(tagNames);
        playlist.setDescription(description);
        playlist.setPicUri(picUri);
        playlist.setSongCount(songCount);
        // songIds is declared as List<Long>, so this call resolves to the List overload even when
        // the value is null. The copy therefore shares the same list object, and its status stays
        // at the OK default.
        playlist.setSongIds(songIds);
        return playlist;
    }

    @Override public boolean equals(Object obj) {
        return obj != null && toString().equals(obj.toString());
    }
}
