package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.Channel2;
import com.lenovo.music.onlinesource.model.RadioList2;

public interface RadioCallbacks {

    /**
     * The radio list arrives as a RadioList2; artist and public channels each arrive as a Channel2.
     */
    interface RadioLoadCallbacks {

        void onGetRadioList(RadioList2 radioList);

        void onGetArtistChannel(Channel2 channel);

        void onGetPublicChannel(Channel2 channel);

    }
}
