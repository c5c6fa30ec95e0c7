/*
 * Keeps one lazily built pool at Thread.NORM_PRIORITY, which is 5. submit binds a non-null job to
 * it and starts the job, and close shuts the pool down and clears it.
 */
package com.baidu.music.manager;

/**
 * Pool for the stream player's music downloads.
 */
public class StreamPlayerDownloadMusicThreadPool extends ThreadPool {

    private static StreamPlayerDownloadMusicThreadPool instance;

    private StreamPlayerDownloadMusicThreadPool() {
        super(1, 2, 10, Thread.NORM_PRIORITY);
    }

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new StreamPlayerDownloadMusicThreadPool();
        }
        return instance;
    }

    public static void submit(Job job) {
        if (job != null) {
            job.setThreadPool(getInstance());
            job.start();
        }
    }

    /**
     * Same as submit; it adds nothing of its own.
     */
    public static void submits(Job job) {
        submit(job);
    }

    public static synchronized void close() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }
}
