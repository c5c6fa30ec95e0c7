package com.lenovo.music.onlinesource.callback2;

public interface ProgressCallbacks {
    /**
     * Nested so callers refer to it as ProgressCallbacks.ProgressListener.
     */
    public interface ProgressListener {
        public void onProgress(int progress);
    }
}
