package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.FocusList2;

public interface LyricCallbacks {

    interface LyricLoadCallback {

        /**
         * The loaded lyric is delivered as a FocusList2.
         */
        void onLyricLoaded(FocusList2 lyric);

    }
}
