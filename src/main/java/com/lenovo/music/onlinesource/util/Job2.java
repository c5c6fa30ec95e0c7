/*
 * A unit of background work run through a ThreadPool. The constructor names the job, binds it to
 * the SharedThreadPool and builds a Runnable that calls execute, marks the job finished and,
 * unless it was cancelled, posts to a main-thread Handler that calls onFinished. ThreadPool.addJob
 * submits that Runnable and arms a timeout that calls onTimeout if the job has not finished, then
 * cancels it. cancelJob detaches the job by setting its pool to null.
 */
package com.lenovo.music.onlinesource.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class Job2 {

    private static int jobCount = 0;
    private static Handler mainHandler;
    /**
     * Volatile, so a cancel from another thread is seen by the worker's checks.
     */
    private volatile boolean cancelled;
    private boolean finished;
    private String name;
    private ThreadPool pool;
    private int timeoutMillis;
    private Runnable runnable;

    public Job2() {
        name = "Job-" + String.valueOf(jobCount ++);
        pool = SharedThreadPool.getInstance();
        timeoutMillis = 30000;
        this.runnable = new Runnable() {
            @Override
            public void run() {
                // The flag is checked both before execute and before posting, so a job cancelled
                // during execute still skips onFinished.
                if (cancelled) {
                    return;
                }
                Job2.this.execute();
                finished = true;
                if (!cancelled) {
                    mainHandler
                            .sendMessage(mainHandler.obtainMessage(1, Job2.this));
                }
                Logger.debug("Job", name + " finished, bye!");

                if (pool != null) {
                    pool.cancelJob(Job2.this);
                }
            }
        };
    }

    static {
        // Built on the main looper, so onFinished always runs on the main thread, whichever worker
        // ran the job.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Job2 job = (Job2) msg.obj;
                        job.onFinished();
                        break;
                }
            }
        };
    }

    /**
     * The pool first drops the future, interrupting a running execute through future.cancel(true),
     * and removes the queued runnable; only then is the flag set.
     */
    public void cancel() {
        if (pool != null) {
            pool.cancelJob(this);
        }
        cancelled = true;
    }

    protected abstract void execute();

    protected Runnable getRunnable() {
        return runnable;
    }

    public boolean isFinished() {
        return finished;
    }

    protected void onFinished() {

    }

    public void onTimeout() {

    }

    /**
     * The constructor sets this to 30000 ms, and ThreadPool.addJob uses it as the delay for the
     * timeout message.
     */
    public int getTimeout() {
        return timeoutMillis;
    }

    public String getName() {
        return name;
    }

    protected final void setPool(ThreadPool pool) {
        this.pool = pool;
    }

    @Override
    protected void finalize() throws Throwable {
        if (pool != null) {
            pool.cancelJob(this);
        }
        super.finalize();
    }

}
