package com.lenovo.music.onlinesource.callback2;

/**
 * Start, stop and release hooks for a component with a lifecycle.
 */
public interface LifecycleCallback {
    public void start();

    public void stop();

    public void release();
}
