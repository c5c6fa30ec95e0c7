package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.Music2;

public interface MusicCallbacks {

    /**
     * Full music details and bitrate results both arrive as a Music2.
     */
    interface MusicLoadCallbacks {

        void onGetMusic(Music2 music);

        void onGetMusicBitrate(Music2 music);

    }
}
