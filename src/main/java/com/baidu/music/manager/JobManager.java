/*
 * Keeps one lazily built pool at Thread.NORM_PRIORITY, which is 5. submit binds a non-null job to
 * it and starts the job, and close lets a later call build a new pool.
 */
package com.baidu.music.manager;

/**
 * Default pool of every Job; Job.start() puts it here.
 */
public class JobManager extends ThreadPool {

    private static JobManager instance;

    private JobManager() {
        super(2, 8, 10, Thread.NORM_PRIORITY);
    }

    /**
     * Synchronized so that two first callers cannot build two pools.
     */
    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new JobManager();
        }
        return instance;
    }

    public static void submit(Job job) {
        if (job != null) {
            job.setThreadPool(getInstance());
            job.start();
        }
    }

    public static synchronized void close() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }
}
