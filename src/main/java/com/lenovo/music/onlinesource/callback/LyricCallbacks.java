package com.lenovo.music.onlinesource.callback;

public interface LyricCallbacks {

    interface LyricDownloadCallback {

        /**
         * The download status is an int; the lyric file path, title and artist are Strings.
         */
        void onDownloaded(int status, String lyricPath, String musicTitle, String artist);

    }

}
