/*
 * Carries a local playlist's id, data, name, description, tags, image and song count, and can be
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor form
 * a matched pair that must read and write the same fields in the same order. CREATOR rebuilds
 * instances through that constructor. toString joins every field with '|'.
 */
package com.lenovo.music.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地歌单对象属性
 */
public class LocalPlaylistEntry implements Parcelable {
    private long id;
    private String data;
    // 歌单名称
    private String name;
    private String description;
    private String tagIds;
    private String tagNames;
    private String imageUri;
    private int songCount;//歌单歌曲数

    public int getSongCount() {
	
            return songCount;
    }
    public void setSongCount(int count) {
        songCount=count;
    }
    /**
     * 获取歌单Id
     */
    public long getId() {
        return id;
    }

    /**
     * 设置歌单id
     * 
     * @param _id
     */

    public void setId(long _id) {
        this.id = _id;
    }

    public String getData() {
        return data;
    }

    public void setData(String _data) {
        this.data = _data;
    }

    /**
     * 获取歌单名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置歌单名称
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取歌单描述信息
     */
    public String getDescription() {
        return description;
    }

    /**
     * 设置歌单描述
     * 
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getTagIds() {
        return tagIds;
    }

    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    public String getTagNames() {
        return tagNames;
    }

    public void setTagNames(String tagNames) {
        this.tagNames = tagNames;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * 实例化Creator
     * 
     */
    public static final Creator<LocalPlaylistEntry> CREATOR = new Creator<LocalPlaylistEntry>() {

        // Delegates to readEntry, which calls the Parcel constructor, so field order is defined
        // only by that constructor.
        @Override
        public LocalPlaylistEntry createFromParcel(Parcel in) {
            return readEntry(in);
        }

        @Override
        public LocalPlaylistEntry[] newArray(int size) {
            return newEntries(size);
        }

        /**
         * 读入实体
         */
        public LocalPlaylistEntry readEntry(Parcel in) {
            return new LocalPlaylistEntry(in);
        }

        public LocalPlaylistEntry[] newEntries(int size) {
            return new LocalPlaylistEntry[size];
        }
    };

    /**
     * The write order must match the Parcel constructor field for field: id as a long, then data,
     * name, description, tagIds, tagNames and imageUri as strings, then songCount as an int.
     * Adding or moving a field on one side only shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(data);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(tagIds);
        dest.writeString(tagNames);
        dest.writeString(imageUri);
        dest.writeInt(songCount);
    }

    /**
     * Returns 0 because only primitives and strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This is the only constructor. Passing a null Parcel yields an empty entry (id 0, strings
     * null, songCount 0), which can then be filled through the setters.
     */
    public LocalPlaylistEntry(Parcel source) {
        if (source != null) {
            id = source.readLong();
            data = source.readString();
            name = source.readString();
            description = source.readString();
            tagIds = source.readString();
            tagNames = source.readString();
            imageUri = source.readString();
            songCount = source.readInt();
        }
    }

    /**
     * Follows the parcel order, and null strings print as the text "null", e.g.
     * 3|null|Fav|null|null|null|null|12.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(id);
        sb.append("|");
        sb.append(data);
        sb.append("|");
        sb.append(name);
        sb.append("|");
        sb.append(description);
        sb.append("|");
        sb.append(tagIds);
        sb.append("|");
        sb.append(tagNames);
        sb.append("|");
        sb.append(imageUri);
        sb.append("|");
        sb.append(songCount);

        return sb.toString();
    }
}
