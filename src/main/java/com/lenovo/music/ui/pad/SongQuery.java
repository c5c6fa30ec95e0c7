/*
 * Holds the parameters of one song-list query as plain mutable fields with getters and setters: a
 * selection string, a title, an int mode, topic and type strings, artist id, sex and area, single
 * and multiple ids, an album id and a content Uri. No setter checks or converts its value. Fields
 * that are never set keep Java's defaults, so strings and the Uri read back as null and the
 * numbers as 0.
 */
package com.lenovo.music.ui.pad;

import android.net.Uri;

public class SongQuery {
	
	/**
	 * ids and id are independent fields, so setting one leaves the other unchanged.
	 */
	private long[] ids;
	private long id;
	private String selection;
	private String title;
	private int mode;
	private String topic;
	private String type;
	private String artistId;
	private String artistSex;
	private String artistArea;
	private long albumId;
	private Uri uri;
	
	public void setTitle(String title) {
		this.title = title;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public String getTitle() {
		return title;
	}

	public void setSelection(String selection) {
		this.selection = selection;
	}

	public String getSelection() {
		return selection;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTopic() {
		return topic;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * The array reference is stored as given, not copied, so later writes to it by the caller show
	 * through getIds().
	 */
	public void setIds(long[] ids) {
		this.ids = ids;
	}

	public long[] getIds() {
		return ids;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
	
	public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    /**
     * @return the sex
     */
    public String getArtistSex() {
        return artistSex;
    }

    /**
     * @param sex the sex to set
     */
    public void setArtistSex(String sex) {
        this.artistSex = sex;
    }

    /**
     * @return the area
     */
    public String getArtistArea() {
        return artistArea;
    }

    /**
     * @param area the area to set
     */
    public void setArtistArea(String area) {
        this.artistArea = area;
    }
    
	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}
}
