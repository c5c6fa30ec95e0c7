/*
 * Holds one song's display data for a list row: audio id, track, artist and album names, duration,
 * cover URI and a downloaded flag. Each value is set and read back as given, with no defaults
 * beyond Java's 0, false and null.
 */
package com.lenovo.music.entry;

public class SongEntry {
    private long audioId;

    private String trackName;
    
    private String artistName;

    private String albumName;

    /**
     * The int is stored and returned without any unit conversion.
     */
    private int duration;

    /**
     * False until setDownload(true) is called; nothing in the class checks it against a file.
     */
    private boolean isDownload;

    private String coverUri;

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long _AudioId) {
        this.audioId = _AudioId;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String _TrackName) {
        this.trackName = _TrackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String _ArtistName) {
        this.artistName = _ArtistName;
    }
    
    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String mAlbumName) {
        this.albumName = mAlbumName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int _Duration) {
        this.duration = _Duration;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean _IsDownload) {
        this.isDownload = _IsDownload;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String _Coveruri) {
        this.coverUri = _Coveruri;
    }

}
