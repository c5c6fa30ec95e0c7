/*
 * Holds one song of a lyric-picture result in private fields exposed only through getters, so
 * parse is the one place that sets them.
 */
package com.baidu.music.model;

import org.json.JSONObject;

/**
 * One hit of the lyric-picture search: the song, its lyric link and its pictures.
 */
public class LrcPic extends BaseObject {

    private String mSongId;
    private String mTitle;
    private String mAuthor;
    private String mLrclink;
    private String mAlbumId;
    private String mArtistId;
    private String mPicHuge;
    private String mPicBig;
    private String mPicSmall;
    private String mAvatarBig;
    private String mAvatarSmall;

    public String getSongID() { return mSongId; }
    public String getTitle() { return mTitle; }
    public String getAuthor() { return mAuthor; }
    public String getLrclink() { return mLrclink; }
    public String getAlbumID() { return mAlbumId; }
    public String getArtistID() { return mArtistId; }
    public String getPicHuge() { return mPicHuge; }
    public String getPicBig() { return mPicBig; }
    public String getPicSmall() { return mPicSmall; }
    public String getAvatarBig() { return mAvatarBig; }
    public String getAvatarSmall() { return mAvatarSmall; }

    /**
     * Counts only the lyric link length; titles and picture links are left out.
     */
    public long calculateMemSize() {
        return mLrclink == null ? 0 : mLrclink.length();
    }

    @Override
    protected void parse(JSONObject obj) {
        // Every key missing from the JSON leaves an empty string, as org.json optString gives,
        // never null.
        mSongId = obj.optString("song_id");
        mTitle = obj.optString("title");
        mAuthor = obj.optString("author");
        mLrclink = obj.optString("lrclink");
        mAlbumId = obj.optString("album_id");
        mArtistId = obj.optString("artist_id");
        // The sizes map by suffix: s1000 to huge, s500 to big and s180 to small, and the two
        // avatars likewise to big and small.
        mPicHuge = obj.optString("pic_s1000");
        mPicBig = obj.optString("pic_s500");
        mPicSmall = obj.optString("pic_s180");
        mAvatarBig = obj.optString("avatar_s500");
        mAvatarSmall = obj.optString("avatar_s180");
    }
}
