package com.lenovo.music.onlinesource.callback;

import com.lenovo.music.onlinesource.model.FocusList2;

public interface FocusCallbacks {

    interface FocusListCallback {

        /**
         * The loaded focus list is delivered as a FocusList2.
         */
        void onGetFocusList(FocusList2 focusList);

    }
}
