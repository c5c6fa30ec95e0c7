/*
 * Holds one song entry of a channel listing: its ids, title, author, lyric link, and cover and
 * avatar picture links in several sizes. parseFields fills every field from one JSON object, and
 * the getters and setters expose them. copy and clone both build a fresh instance through
 * ModelCopier.copyChannel, which moves each field across with these setters along with the error
 * code, error description and cached JSON kept by BaseObject2.
 */
package com.lenovo.music.onlinesource.model;

import org.json.JSONObject;

/**
 * Channel.
 */
public class Channel3 extends BaseObject2 {

    /**
     * song id.
     */
    private String songId;

    /**
     * title.
     */
    private String title;

    /**
     * author.
     */
    private String author;

    /**
     * lyric link.
     */
    private String lrcLink;

    /**
     * album id.
     */
    private String albumId;

    /**
     * artist id.
     */
    private String artistId;

    /**
     * picture1000.
     */
    private String picS1000;

    /**
     * picture500.
     */
    private String picS500;

    /**
     * picture180.
     */
    private String picS180;

    /**
     * avatar500.
     */
    private String avatarS500;

    /**
     * avatar180.
     */
    private String avatarS180;

    /**
     * Delegates to copy rather than Object.clone, so the result is built field by field by
     * ModelCopier.copyChannel, and the declared CloneNotSupportedException is not raised on this
     * path.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * getSongId.
     * 
     * @return id.
     */
    public String getSongId() {
        return songId;
    }

    /**
     * setSongId.
     * 
     * @param id id.
     */
    public void setSongId(String id) {
        // Stores the id as given, with no trimming or null check; copyChannel relies on this
        // setter and the others to move values into a copy, because the fields are private.
        this.songId = id;
    }

    /**
     * setTitle.
     * 
     * @param title
     *            title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the value read from the JSON title key by parseFields, or whatever setTitle stored
     * last.
     */
    public String getTitle() {
        return title;
    }

    /**
     * getAuthor.
     * 
     * @return name.
     */
    public String getAuthor() {
        return author;
    }

    /**
     * setAuthor.
     * 
     * @param author name.
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * get LyricLink.
     * 
     * @return link.
     */
    public String getLrcLink() {
        return lrcLink;
    }

    /**
     * set LyricLink.
     * 
     * @param lrclink link.
     */
    public void setLrcLink(String lrclink) {
        this.lrcLink = lrclink;
    }

    /**
     * getAlbumID.
     * 
     * @return id.
     */
    public String getAlbumId() {
        return albumId;
    }

    /**
     * setAlbumID.
     * 
     * @param albumId id.
     */
    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * getArtistID.
     * 
     * @return id.
     */
    public String getArtistId() {
        return artistId;
    }

    /**
     * setArtistID.
     * 
     * @param artistId id.
     */
    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    /**
     * getPicture1000.
     * 
     * @return picture.
     */
    public String getPicS1000() {
        return picS1000;
    }

    /**
     * setPicture1000.
     * 
     * @param pic pic.
     */
    public void setPicS1000(String pic) {
        this.picS1000 = pic;
    }

    /**
     * get PicS500.
     * 
     * @return pic.
     */
    public String getPicS500() {
        return picS500;
    }

    /**
     * set PicS500.
     * 
     * @param ps picture500.
     */
    public void setPicS500(String ps) {
        picS500 = ps;
    }

    /**
     * getPicS180.
     * 
     * @return picture.
     */
    public String getPicS180() {
        return picS180;
    }

    /**
     * setPicS180.
     * 
     * @param ps picture180.
     */
    public void setPicS180(String ps) {
        picS180 = ps;
    }

    /**
     * getAvatarS500.
     * 
     * @return picture.
     */
    public String getAvatarS500() {
        return avatarS500;
    }

    /**
     * setAvatarS500.
     * 
     * @param avatar picture500.
     */
    public void setAvatarS500(String avatar) {
        avatarS500 = avatar;
    }

    /**
     * getAvatarS180.
     * 
     * @return picture.
     */
    public String getAvatarS180() {
        return avatarS180;
    }

    /**
     * setAvatarS180.
     * 
     * @param avatar picture180.
     */
    public void setAvatarS180(String avatar) {
        avatarS180 = avatar;
    }

    /**
     * Each field is read from a fixed snake_case key, and every one is overwritten, so parsing
     * twice keeps nothing from the first object. With org.json, optString gives an empty string
     * for an absent key, so a missing key leaves "" rather than null; a non-string value is stored
     * as its text form.
     */
    @Override
    protected void parseFields(JSONObject jsonObj) {
        songId = jsonObj.optString("song_id");
        title = jsonObj.optString("title");
        author = jsonObj.optString("author");
        lrcLink = jsonObj.optString("lrclink");
        albumId = jsonObj.optString("album_id");
        artistId = jsonObj.optString("artist_id");
        picS1000 = jsonObj.optString("pic_s1000");
        picS500 = jsonObj.optString("pic_s500");
        picS180 = jsonObj.optString("pic_s180");
        avatarS500 = jsonObj.optString("avatar_s500");
        avatarS180 = jsonObj.optString("avatar_s180");
    }

    /**
     * Builds a debug string labelled Channel with the inherited error code and description and all
     * eleven fields; the order differs from the declarations, with artistID last.
     */
    @Override
    public String toString() {
        return "Channel [mErrorCode=" + errorCode
                + ", mErrorDescription=" + errorDescription + ", songID="
                + songId + ", title=" + title + ", author=" + author
                + ", lrclink=" + lrcLink + ", albumID=" + albumId
                + ", pic_s1000=" + picS1000 + ", pic_s500="
                + picS500 + ", avatar_s500="
                + avatarS500 + ", avatar_s180="
                + avatarS180 + ", pic_s180=" + picS180
                + ", artistID=" + artistId + "]";
    }

    /**
     * Returns a new Channel3 from ModelCopier.copyChannel with the same values; since every field
     * is a String, shared references cannot be changed through the original, and later setter
     * calls on it do not reach the copy.
     */
    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyChannel(this);
    }

}
