/*
 * Describes one track in the download queue: its ids, state, display names and quality, plus the
 * saved file path and byte progress. The folder and file name are derived lazily from path and
 * cached, and setPath clears that cache so both follow the latest path. create builds a partly
 * filled entry for queuing, and clone makes a shallow copy.
 */
package com.lenovo.music.entry;

import java.io.File;

public class DownloadEntry2 implements Cloneable {
    private long id;// 下载队列id,作为主键
    private long audioId;
    private long musicId;

    private int state;// 下载状态
    private long date;// 下载日期

    /**
     * for downloading list
     */
    private String artistName;
    private String albumName;
    private String trackName;
    private boolean high;
    private String rate;

    /** for downloaded list **/
    private String path = null;
    private boolean visible = true;
    private String folderPath = null;
    private String fileName;
    private int curBytes;
    private int totalBytes;
    private int errorCode = 0;
    /**
     * Starts at -1 and keeps that value until setAgentId is called.
     */
    private int agentId = -1;

    public void setAgentId (int value) {
        agentId = value;
    }

    public int getAgentId() {
        return agentId;
    }

    public String getFolderPath() {
        if (path == null) {
            return null;
        }

        // Computed once and cached until setPath clears it. For "/sdcard/music/a.mp3" this gives
        // "/sdcard/music". A path with no separator leaves folderPath null, so the search runs
        // again on each call.
        if (folderPath == null) {
            int posOfLastSep = path.lastIndexOf(File.separator);
            if (posOfLastSep > -1) {
                folderPath = path.substring(0, posOfLastSep);
            }
        }

        return folderPath;
    }

    public String getFileName() {
        if (path == null) {
            return null;
        }

        if (fileName == null) {
            int posOfLastSep = path.lastIndexOf(File.separator);
            // A name is taken only when at least two characters follow the last separator. For
            // "/music/ab" (pos 6, length 9) 6 < 7 holds and the name is "ab". For "/music/a" 6 < 6
            // fails and fileName stays null. With no separator pos is -1, so the whole path
            // becomes the name.
            if (posOfLastSep < path.length() - 2) {
                fileName = path.substring(posOfLastSep + 1, path.length());
            }
        }

        return fileName;
    }

    public void setErrorCode(int value) {
        errorCode = value;
    }

    public int getCurBytes() {
        return curBytes;
    }

    public void setCurBytes(int curBytes) {
        this.curBytes = curBytes;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(int totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public long getMusicId() {
        return musicId;
    }

    public void setMusicId(long musicId) {
        this.musicId = musicId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // Clears the cached folder and file name so they are derived again from the new path.
        this.folderPath = null;
        this.fileName = null;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    

    public boolean isHigh() {
        return high;
    }

    public void setHigh(boolean isHigh) {
        this.high = isHigh;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setVisible(boolean isVisiable) {
        this.visible = isVisiable;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        String ret = "";
        ret += "musicId=" + musicId;
        ret += ", audioId=" + audioId;
        ret += ", path=" + path;
        ret += ", artistName=" + artistName;
        ret += ", trackName=" + trackName;
        ret += ", rate=" + rate;
        return ret;

    }

    /**
     * The returned entry keeps defaults for everything not passed in: ids 0, path null, agentId
     * -1, visible true and errorCode 0.
     */
    public static DownloadEntry2 create(long musicId, boolean isHD, String title,
            String artist, String bitRate) {
        DownloadEntry2 entry = new DownloadEntry2();
        entry.setMusicId(musicId);
        entry.setHigh(isHD);
        entry.setTrackName(title);
        entry.setArtistName(artist);
        entry.setRate(bitRate);
        return entry;
    }

    @Override
    public Object clone() {
        DownloadEntry2 entry = null;
        try {
            entry = (DownloadEntry2) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return entry;
    }
}
