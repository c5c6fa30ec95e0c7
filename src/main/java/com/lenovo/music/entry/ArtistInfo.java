/*
 * Holds one artist's profile as a plain mutable bean. Each field is read and written only through
 * its own getter and setter, with no validation, derivation or defaults beyond Java's 0 and null.
 * A caller that reads a value must therefore have set it first.
 */
package com.lenovo.music.entry;

public class ArtistInfo {
    /**
     * Numeric id kept apart from the string uid below; neither is derived from the other, so code
     * that needs both must set both.
     */
    private long artistId;
    
    /**
     * Counts start at 0 and are never checked or recomputed, so a negative or stale value is
     * returned exactly as stored.
     */
    private int albumCount;
    
    private int musicCount;
    
    private String area;
    
    private String info;
    
    private String name;
    
    /**
     * The four avatar sizes are independent strings with no fallback between them; asking for one
     * size returns null when only another size was set.
     */
    private String avatarHuge;
    
    private String avatarBig;
    
    private String avatarMiddle;
    
    private String avatarSmall;
    
    /**
     * Birthday, height and weight are kept as text and never parsed, so whatever format the caller
     * passes in is returned unchanged.
     */
    private String birthday;
    
    private String bloodType;
    
    private String company;
    
    private String constellation;
    
    private String country;
    
    private String height;
    
    private String weight;
    
    private String uid;
    private String firstChar;
    /**
     * Nothing in the class sets this itself, so it stays 0 until setTime is called.
     */
    private long time;

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long mArtistId) {
        this.artistId = mArtistId;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int mAlbumCount) {
        this.albumCount = mAlbumCount;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int mMusicCount) {
        this.musicCount = mMusicCount;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String mArea) {
        this.area = mArea;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String mInfo) {
        this.info = mInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public String getAvatarHuge() {
        return avatarHuge;
    }

    public void setAvatarHuge(String mAvatarHuge) {
        this.avatarHuge = mAvatarHuge;
    }

    public String getAvatarBig() {
        return avatarBig;
    }

    public void setAvatarBig(String mAvatarBig) {
        this.avatarBig = mAvatarBig;
    }

    public String getAvatarMiddle() {
        return avatarMiddle;
    }

    public void setAvatarMiddle(String mAvatarMiddle) {
        this.avatarMiddle = mAvatarMiddle;
    }

    public String getAvatarSmall() {
        return avatarSmall;
    }

    public void setAvatarSmall(String mAvatarSmall) {
        this.avatarSmall = mAvatarSmall;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String mBirthday) {
        this.birthday = mBirthday;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String mBooldType) {
        this.bloodType = mBooldType;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String mCompany) {
        this.company = mCompany;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String mConstellation) {
        this.constellation = mConstellation;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String mCountry) {
        this.country = mCountry;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String mHeight) {
        this.height = mHeight;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String mWeight) {
        this.weight = mWeight;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String mUid) {
        this.uid = mUid;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String mFirstChar) {
        this.firstChar = mFirstChar;
    }

    public long getTime() {
        return time;
    }
    public void setTime(long mTime) {
        this.time = mTime;
    }
    
    
}
