/*
 * Stand-in for the audio fingerprint vendor library (com.baidu.music.audiofp.AudioFP), a native
 * library no registry serves. Plain: no fingerprint is taken; the song is looked up in the online
 * catalogue by its tags (title and artist) and the first match is returned. Blocks: call it off
 * the main thread.
 */
package com.baidu.music.audiofp;

import android.content.Context;

import com.baidu.music.model.Music;
import com.baidu.music.model.SearchResult;
import com.baidu.music.onlinedata.SearchManager;

public class AudioFP {

    private final Context mContext;

    public AudioFP(Context context) {
        mContext = context;
    }

    public Music getMusicFromTitle(Context context, String path, String title, String album,
            String artist) throws AudioFPException {
        if (title == null || title.trim().length() == 0) {
            throw new AudioFPException("no title to look up: " + path);
        }
        String keyword = artist == null || artist.trim().length() == 0 ? title : title + " " + artist;
        SearchResult result = SearchManager.getInstance(mContext).searchMusicSync(keyword, 1, 1);
        if (!result.isAvailable() || result.getItems() == null || result.getItems().isEmpty()) {
            throw new AudioFPException("no match for " + keyword + " (" + result.getErrorCode() + ")");
        }
        return result.getItems().get(0);
    }
}
