/*
 * Keeps one lazily built pool whose threads run at Thread.MIN_PRIORITY+1, which is 2. submit binds
 * each non-null job to that pool and starts the job.
 */
package com.baidu.music.manager;

/**
 * Pool for image downloads.
 */
public class ImageThreadPool extends ThreadPool {

    private static ImageThreadPool instance;

    private ImageThreadPool() {
        super(2, 4, 10, Thread.MIN_PRIORITY+1);
    }

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ImageThreadPool();
        }
        return instance;
    }

    public static void submit(Job job) {
        if (job != null) {
            job.setThreadPool(getInstance());
            job.start();
        }
    }

    public static void submits(Job job) {
        submit(job);
    }

    /**
     * Shutting down and clearing the field means a later getInstance or submit builds a fresh
     * pool.
     */
    public static synchronized void close() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }
}
