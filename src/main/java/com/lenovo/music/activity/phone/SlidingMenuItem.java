/*
 * Package-private enum of sliding menu entries, each tying a string key to a title string resource
 * and a drawable resource; the getters return the two resource ids. values() and ordinal() follow
 * the order in which the entries are declared, so reordering them changes both. Keys repeat the
 * constant names, except for SETTINGS.
 */
package com.lenovo.music.activity.phone;

import com.lenovo.music.R;

enum SlidingMenuItem {
    MY_MUSIC("MY_MUSIC",
            R.string.sliding_menu_title_mymusic,
            R.drawable.sliding_menu_mymusic_sel),
    RECOMMEND("RECOMMEND",
            R.string.sliding_menu_title_recommend,
            R.drawable.sliding_menu_recommend_sel),
    PLAYLIST("PLAYLIST",
            R.string.sliding_menu_title_playlist,
            R.drawable.sliding_menu_playlist_sel),
    HOT("HOT",
            R.string.sliding_menu_title_hot,
            R.drawable.sliding_menu_hot_sel),
    RADIO("RADIO",
            R.string.sliding_menu_title_radio,
            R.drawable.sliding_menu_radio_sel),
    /**
     * The constant is spelled SONGER, and its key and resource names use the same spelling.
     */
    SONGER("SONGER",
            R.string.sliding_menu_title_songer,
            R.drawable.sliding_menu_songer_sel),
    SEARCH("SEARCH",
            R.string.sliding_menu_title_search,
            R.drawable.sliding_menu_search_sel),
    DISTINGUISH("DISTINGUISH",
            R.string.sliding_menu_title_distinguish,
            R.drawable.sliding_menu_distinguish_sel),
    SCANNER("SCANNER",
            R.string.sliding_menu_title_scanner,
            R.drawable.sliding_menu_scanner_sel),
    EFFECT("EFFECT",
            R.string.sliding_menu_title_effect,
            R.drawable.sliding_menu_effect_sel),
    TIMER("TIMER",
            R.string.sliding_menu_title_timer,
            R.drawable.sliding_menu_timer_sel),
    QUIT("QUIT",
            R.string.sliding_menu_title_quit,
            R.drawable.sliding_menu_quit_sel),
    LOCAL_SONGS("LOCAL_SONGS",
            R.string.sliding_menu_title_local_songs,
            R.drawable.sliding_menu_local_songs_sel),
    LOCAL_PLAYLISTS("LOCAL_PLAYLISTS",
            R.string.sliding_menu_title_local_playlists,
            R.drawable.sliding_menu_local_playlist_sel),
    /**
     * The only key not in upper case, so comparing it with the constant's name fails.
     */
    SETTINGS("Settings",
            R.string.sliding_menu_title_settings,
            R.drawable.sliding_menu_settings1_sel);

    private String key;
    private int titleResId;
    private int iconResId;

    /**
     * Enum constructors are implicitly private, so each constant's three values are fixed at
     * declaration.
     */
    SlidingMenuItem(String sKey, int strResId, int drawableResId) {
        this.key = sKey;
        this.titleResId = strResId;
        this.iconResId = drawableResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getIconResId() {
        return iconResId;
    }

}
