package com.lenovo.music.onlinesource.util;

/**
 * Hands jobs to the shared pool. Both forms queue the job and return at once; onFinished comes
 * later on the main thread.
 */
public class JobRunner {

    public static void submit(Job2 job) {
        if (job != null) {
            SharedThreadPool.getInstance().addJob(job);
        }
    }

    public static void run(Job2 job) {
        submit(job);
    }
}
