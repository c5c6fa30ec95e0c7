package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.Channel2;
import com.lenovo.music.onlinesource.model.RadioList2;

public interface ChartCallbacks {

    /**
     * Tracks arrive as RadioList2; loads and updates both deliver a Channel2.
     */
    interface ChartLoadCallbacks {

        void onChartTracks(RadioList2 tracks);

        void onChartLoaded(Channel2 charts);

        void onChartUpdated(Channel2 charts);

    }
}
