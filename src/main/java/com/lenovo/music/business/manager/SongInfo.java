/*
 * Holds the names, image URIs and ids of one song for cover handling. setInfo stores the three
 * names, builds the thumbnail file URI, and derives a key from a hash of the names plus the best
 * available large-image URI. Because the key reads hugeUri and bigUri, those setters must run
 * before setInfo for the key to include them.
 */
package com.lenovo.music.business.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.music.business.manager.CoverManager.CoverEntry;
import com.lenovo.music.business.manager.CoverManager.CoverType;
import com.lenovo.music.onlinesource.util.FileNameHasher;

public class SongInfo {

	private boolean online;

	private String artist;

	private String album;

	private String song;

	/**
	 * Set by setInfo or directly through setKey; setSong and the URI setters do not refresh it.
	 */
	private String key;

	private String coverThumbUri;
	private String searchUri;
	private String bigUri;
	private String coverPath;

	private String hugeUri;

	private long musicId;
	private long albumId;

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String mCoverPath) {
		this.coverPath = mCoverPath;
	}

	/**
	 * Used only to reach CoverManager inside setInfo.
	 */
	private Context context;

	public SongInfo(Context context) {
		this.context = context;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String keyStr) {
		key = keyStr;
	}

	public void setOnline(boolean isOnline) {
		online = isOnline;
	}

	public String getCoverThumbUri() {
		return coverThumbUri;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getSong() {
		return song;
	}

	public void setSong(String songName) {
		song = songName;
	}

	/**
	 * The cover thumb path is built from the three names through CoverManager.
	 */
	public void setInfo(String artistName, String albumName,
			String songName) {
		artist = artistName;
		album = albumName;
		song = songName;
		CoverEntry i = new CoverEntry();
		i.setImageType(CoverType.COVER_THUMB);
		i.setArtistName(artistName);
		i.setAlbumName(albumName);
		i.setSongName(songName);
		coverThumbUri = "file://"
				+ CoverManager.getInstance(context).buildImagePath(i);
		String keyStr = FileNameHasher.hash(CoverType.COVER_THUMB + "-"
				+ artistName + "-" + albumName + "-" + songName);
		// The suffix prefers hugeUri, then bigUri, else an empty string. With hugeUri empty and
		// bigUri "b" the key is hash + "-b"; with both empty it ends in "-".
		key = keyStr
				+ "-"
				+ (TextUtils.isEmpty(hugeUri) ? (TextUtils.isEmpty(bigUri) ? ""
						: bigUri) : hugeUri);
	}

	public String getHugeUri() {
		return hugeUri;
	}

	public void setHugeUri(String onlineHugeUri) {
		this.hugeUri = onlineHugeUri;
	}

	public String getBigUri() {
		return bigUri;
	}

	public void setBigUri(String onlineBigUri) {
		bigUri = onlineBigUri;
	}
	public String getSearchUri() {
		return searchUri;
	}

	public void setSearchUri(String onlineSearchUri) {
		this.searchUri = onlineSearchUri;
	}
	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}
	public void setMusicId(long mId) {
		musicId = mId;
	}
	public long getMusicId() {
		return musicId;
	}
	/**
	 * Shows only the online flag, artist and album, for example "true|Artist|Album". The song,
	 * URIs and ids are left out.
	 */
	@Override
	public String toString() {
		return online + "|" + artist + "|" + album;
	}

}
