/*
 * Holds one song's ids, names, file data, MIME type, size, modification value and six py-prefixed
 * name strings, as a BaseResult starting with OK status. copy rebuilds the song field by field,
 * and both clone methods return it. Equality compares toString output, which prints every field,
 * so any difference in any field, including the py strings, makes two songs unequal.
 */
package com.lenovo.music.localsource.localdata.entity;

public class Music2 extends BaseResult {
    private long id;
    private String name;
    private String albumName;
    private long albumId;
    private String artistName;
    private long artistId;
    private String displayName;
    private String data;
    private String mimeType;
    private long size;
    private long dateModified;
    /**
     * These six fields have setters but no getters here. Outside the class they appear only
     * through toString, and they are also carried over by copy.
     */
    private String pyName;
    private String pySimpleName;
    private String artistPyName;
    private String artistPySimpleName;
    private String albumPyName;
    private String albumPySimpleName;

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

    public String getAlbumName() {
        return albumName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getArtistName() {
        return artistName;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getData() {
        return data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setId(long mId) {
        this.id = mId;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public void setAlbumName(String mAlbumName) {
        this.albumName = mAlbumName;
    }

    public void setAlbumId(long mAlbumId) {
        this.albumId = mAlbumId;
    }

    public void setArtistName(String mArtistName) {
        this.artistName = mArtistName;
    }

    public void setArtistId(long mArtistId) {
        this.artistId = mArtistId;
    }

    public void setDisplayName(String mDisPlayName) {
        this.displayName = mDisPlayName;
    }

    public void setData(String mData) {
        this.data = mData;
    }

    public void setMimeType(String mMimeType) {
        this.mimeType = mMimeType;
    }

    public void setSize(long mSize) {
        this.size = mSize;
    }

    public void setDateModified(long mDateModified) {
        this.dateModified = mDateModified;
    }

    public void setPyName(String mPYName) {
        this.pyName = mPYName;
    }

    public void setPySimpleName(String mPYSimpleName) {
        this.pySimpleName = mPYSimpleName;
    }

    public void setArtistPyName(String mArtistPYName) {
        this.artistPyName = mArtistPYName;
    }

    public void setArtistPySimpleName(String mArtistPYSimpleName) {
        this.artistPySimpleName = mArtistPYSimpleName;
    }

    public void setAlbumPyName(String mAlbumPYName) {
        this.albumPyName = mAlbumPYName;
    }

    public void setAlbumPySimpleName(String mAlbumPYSimpleName) {
        this.albumPySimpleName = mAlbumPYSimpleName;
    }

    /**
     * Every field appears, each under an m-prefixed label, and this text is the equality key.
     * Adding a field without printing it here would leave that field out of equality. With id 12,
     * name "Intro" and albumId 3 it begins Music2[mId=12, mName=Intro, mAlbumId=3,
     * mAlbumName=null. Note that the album id is printed before the album name and the artist id
     * before the artist name, which is the reverse of the field order.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Music2.class.getSimpleName())
              .append("[")
              .append("mId=")
              .append(id)
              .append(", mName=")
              .append(name)
              .append(", mAlbumId=")
              .append(albumId)
              .append(", mAlbumName=")
              .append(albumName)
              .append(", mArtistId=")
              .append(artistId)
              .append(", mArtistName=")
              .append(artistName)
              .append(", mDisPlayName=")
              .append(displayName)
              .append(", mData=")
              .append(data)
              .append(", mMimeType=")
              .append(mimeType)
              .append(", mSize=")
              .append(size)
              .append(", mDateModified=")
              .append(dateModified)
              .append(", mPYName=")
              .append(pyName)
              .append(", mPYSimpleName=")
              .append(pySimpleName)
              .append(", mArtistPYName=")
              .append(artistPyName)
              .append(", mArtistPYSimpleName=")
              .append(artistPySimpleName)
              .append(", mAlbumPYName=")
              .append(albumPyName)
              .append(", mAlbumPYSimpleName=")
              .append(albumPySimpleName)
              .append("]");
        return buffer.toString();
    }

    /**
     * Every field is copied. All fields are primitives or Strings, so the new song shares no
     * mutable state with the source. Its status is the default OK rather than the source's.
     */
    public Music2 copy() {
        Music2 music = new Music2();
        music.setId(id);
        music.setName(name);
        music.setAlbumId(albumId);
        music.setAlbumName(albumName);
        music.setArtistId(artistId);
        music.setArtistName(artistName);
        music.setDisplayName(displayName);
        music.setData(data);
        music.setMimeType(mimeType);
        music.setSize(size);
        music.setDateModified(dateModified);
        music.setPyName(pyName);
        music.setPySimpleName(pySimpleName);
        music.setArtistPyName(artistPyName);
        music.setArtistPySimpleName(artistPySimpleName);
        music.setAlbumPyName(albumPyName);
        music.setAlbumPySimpleName(albumPySimpleName);
        return music;
    }

    /**
     * Null gives false. Any other object is equal exactly when its toString text matches, so two
     * songs with identical ids but different py strings are unequal.
     */
    @Override public boolean equals(Object obj) {
        return obj != null && toString().equals(obj.toString());
    }
}
