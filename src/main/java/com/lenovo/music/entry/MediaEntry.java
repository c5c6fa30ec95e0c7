package com.lenovo.music.entry;

/**
 * One file as the media database holds it, for the scanner to compare with the disk: its path,
 * modification time, duration and whether the database counts it as music (1) or not.
 */
public class MediaEntry {
    private String path;
    private long dateModified;
    private long duration;
    private int isMusic;

    public MediaEntry(String path, long dateModified, long duration, int isMusic) {
        this.path = path;
        this.dateModified = dateModified;
        this.duration = duration;
        this.isMusic = isMusic;
    }

    public String getPath() {
        return path;
    }

    public long getDateModified() {
        return dateModified;
    }

    public long getDuration() {
        return duration;
    }

    public int getIsMusic() {
        return isMusic;
    }
}
