package com.lenovo.music.onlinesource.callback;

public interface ProgressCallbacks {

    interface ProgressCallback {

        /**
         * The downloaded size is an int, while the total size is passed as a String.
         */
        void onProgress(int downloadedSize, String totalSize, String title, String artist);

    }

}
