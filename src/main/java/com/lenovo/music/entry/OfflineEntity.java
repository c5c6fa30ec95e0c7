/*
 * Holds one offline song record, with every value, ids and flags included, stored as a String.
 * Getters and setters pass values through unchanged. toString lists all the fields for logging.
 */
package com.lenovo.music.entry;

public class OfflineEntity {
    /**
     * id and songId are separate strings; nothing in the class links or converts between them.
     */
    private String id;
    
    private String albumImg;
    
    private String trackTitle;

    private String artist;

    private String album;
    
    private String fileType;
    
    private String postfix;
    
    private String totalBytes;
    
    private String savePath;
    
    private String fileName;
    
    private String status;
    
    private String songId;
    
    /**
     * isInRecent and isInFav are text, not booleans. Their is-prefixed getters return the stored
     * string, so callers must compare its value themselves.
     */
    private String isInRecent;
    
    private String isInFav;
    
    /**
     * Stored as free text with no checking, so any value the caller sets is kept unchanged.
     */
    private String offlineCacheType;
    
    private String listId;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbumImg() {
        return albumImg;
    }

    public void setAlbumImg(String albumImg) {
        this.albumImg = albumImg;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String isInRecent() {
        return isInRecent;
    }

    public void setInRecent(String isInRecent) {
        this.isInRecent = isInRecent;
    }

    public String isInFav() {
        return isInFav;
    }

    public void setInFav(String isInFav) {
        this.isInFav = isInFav;
    }

    public String getOfflineCacheType() {
        return offlineCacheType;
    }

    public void setOfflineCacheType(String offlineCacheType) {
        this.offlineCacheType = offlineCacheType;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "LeOfflineEntity [id=" + id + ", url=" + url + ", albumImg="
        + albumImg + ", trackTitle=" + trackTitle + ", artist=" + artist
        + ", album=" + album + ", fileType=" + fileType + ", postfix="
        + postfix + ", totalBytes=" + totalBytes + ", savePath="
        + savePath + ", fileName=" + fileName + ", status=" + status
        + ", songId=" + songId + ", isInRecent=" + isInRecent
        + ", isInFav=" + isInFav + ", offlineCacheType="
        + offlineCacheType + ", listId=" + listId + "]";
    }

}
