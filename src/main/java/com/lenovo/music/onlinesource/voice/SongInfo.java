/*
 * Holds a recognized song's id, title, artist, album and two time strings. The SDK-backed
 * recognizer fills them through the setters, and the public fields can also be read directly.
 */
package com.lenovo.music.onlinesource.voice;

public class SongInfo {
	public Long songId;
	public String title;
	public String artist;
	public String album;
	public String currTime;
	public String costTime;

	public void setSongId(Long songId) {
		this.songId = songId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public void setCurrTime(String currTime) {
		this.currTime = currTime;
	}
	public void setCostTime(String costTime) {
		this.costTime = costTime;
	}
}
