/*
 * Keeps one lazily built pool at Thread.MAX_PRIORITY-1, which is 9 and the highest priority of
 * these pools. submit binds each non-null job to it and starts the job.
 */
package com.baidu.music.manager;

/**
 * Pool for short jobs that must start at once (player control).
 */
public class InstantThreadPool extends ThreadPool {

    private static InstantThreadPool instance;

    private InstantThreadPool() {
        super(2, 6, 5, Thread.MAX_PRIORITY-1);
    }

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new InstantThreadPool();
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
     * After close, the next getInstance makes a new pool instead of reusing the shut one.
     */
    public static synchronized void close() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }
}
