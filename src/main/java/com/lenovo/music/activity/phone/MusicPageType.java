/*
 * Lists the app's pages, pairing each with a string key and the Activity class that shows it;
 * getKey and getActivityClass only return what the constructor stored. Most keys equal the
 * constant's name. MY_SONG_DETAIL, USER_INFO, USER_SETTING and TIMER instead use the simple name
 * of their activity class, so code matching on keys cannot rely on name().
 */
package com.lenovo.music.activity.phone;

import com.lenovo.music.plugin.lebar.SearchResultActivity;

public enum MusicPageType {
    //===========================local 
    LOCAL_ALL_SONGS("LOCAL_ALL_SONGS", LocalAllSongsActivity.class),
    LOCAL_ARTIST("LOCAL_ARTIST", LocalArtistActivity.class),
    LOCAL_ARTIST_SONGS("LOCAL_ARTIST_SONGS", LocalArtistSongsActivity.class),
    LOCAL_ALBUM("LOCAL_ALBUM", LocalAlbumActivity.class),
    LOCAL_FOLDER("LOCAL_FOLDER", LocalFolderActivity.class),
    LOCAL_DOWNLOAD("LOCAL_DOWNLOAD", LocalDownloadActivity.class),
    LOCAL_SEARCH("LOCAL_SEARCH", LocalSearchActivity.class),
    LOCAL_SCANNER("LOCAL_SCANNER", LocalScannerActivity.class),
    LOCAL_RECORD("LOCAL_RECORD", LocalRecordActivity.class),
    LOCAL_PLAYLIST("LOCAL_PLAYLIST", LocalPlaylistActivity.class),
    /**
     * The constant and its key are both spelled PLAYIST, so a lookup by key must use that exact
     * spelling.
     */
    LOCAL_PLAYIST_VIEW("LOCAL_PLAYIST_VIEW", LocalPlaylistViewActivity.class),
    //=========================online
    ONLINE_HOT("ONLINE_HOT", LeOnlineHotActivity.class),
    ONLINE_RADIO("ONLINE_RADIO", LeOnlineRadioActivity.class),
    ONLINE_ARTIST("ONLINE_ARTIST", LeOnlineArtistActivity.class),
    ONLINE_ARTIST_DETAIL("ONLINE_ARTIST_DETAIL", LeOnlineArtistDetailActivity.class),
    ONLINE_ARTIST_ALBUM_LIST("ONLINE_ARTIST_ALBUM_LIST", LeOnlineArtistAlbumActivity.class),
    /**
     * This key maps to the topic detail activity, so here the key and the class name do not line
     * up.
     */
    ONLINE_TOPIC_LIST("ONLINE_TOPIC_LIST", LeOnlineTopicDetailActivity.class),
    ONLINE_NEW_ALBUM("ONLINE_NEW_ALBUM", LeOnlineNewAlbumActivity.class),
    ONLINE_FRESH("ONLINE_FRESH", LeOnlineFreshActivity.class),
    ONLINE_PLAYLIST("ONLINE_PLAYLIST", LeOnlinePlaylistActivity.class),
    ONLINE_PLAYLIST_DETAIL("ONLINE_PLAYLIST_DETAIL", LeOnlinePlaylistDetailActivity.class),
    ONLINE_SEARCH("ONLINE_SEARCH", LeOnlineSearchActivity.class),
    ONLINE_ARTIST_TYPE("ONLINE_ARTIST_TYPE", LeOnlineArtistTypeActivity.class),
    ONLINE_RECOMMEND("ONLINE_RECOMMEND", LeOnlineRecommendActivity.class),
    MY_MUSIC("MY_MUSIC", MyMusicActivity.class),
    /**
     * The key is the class name, not MY_SONG_DETAIL.
     */
    MY_SONG_DETAIL("MySongDetailActivity", MySongDetailActivity.class),
    USER_INFO("LeUserInfoActivity", LeUserInfoActivity.class),
    USER_SETTING("LeUserSettingActivity", LeUserSettingActivity.class),
    TIMER("TimerActivity", TimerActivity.class),
    //=========================other
    SEARCH_RESULT("SEARCH_RESULT", SearchResultActivity.class);

    /**
     * Set once by the constructor and read only through the getters below.
     */
    private String key;
    private Class<?> activityClass;

    MusicPageType(String sKey, Class<?> sClass) {
        this.key = sKey;
        this.activityClass = sClass;
    }

    public String getKey() {
        return key;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

}
