/*
 * Runs Job2 runnables on a ThreadPoolExecutor and enforces a timeout for each job through a
 * Handler. addJob stores the job's Future in a WeakHashMap keyed by the job and posts a delayed
 * timeout message. cancelJob cancels that future, removes the still-queued runnable and clears the
 * job's pool. Both methods synchronize on the pool instance, so tracking updates never interleave.
 */
package com.lenovo.music.onlinesource.util;

import android.os.Handler;
import android.os.Message;

import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPool {

    /**
     * Weak keys let a job that nothing else references leave the map, but a pending timeout
     * message keeps its job reachable until the message is handled.
     */
    private WeakHashMap<Job2, Future<?>> jobFutures;
    private ThreadPoolExecutor executor;
    private LinkedBlockingQueue<Runnable> taskQueue;
    private Handler timeoutHandler;

    public ThreadPool(int corePoolSize,
                      int maximumPoolSize,
                      long keepAliveTime,
                      final int threadPriority) {

        jobFutures = new WeakHashMap<>();
        taskQueue = new LinkedBlockingQueue<>();
        // A Handler built without a looper uses the looper of the thread that constructs the pool,
        // so timeouts are handled on that thread.
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Job2 job = (Job2) msg.obj;
                        if (job != null) {
                            // onTimeout runs only for an unfinished job, but cancel runs either
                            // way to stop tracking the job.
                            if (!job.isFinished()) {
                                Logger.debug("ThreadPool",
                                        job.getName() + " time out!");
                                job.onTimeout();
                            }

                            job.cancel();
                        }
                        break;
                }
            }
        };
        // With the unbounded LinkedBlockingQueue, ThreadPoolExecutor queues extra tasks rather
        // than starting threads beyond corePoolSize.
        this.executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                keepAliveTime, TimeUnit.SECONDS, taskQueue,
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r);
                        t.setPriority(threadPriority);
                        return t;
                    }
                });
    }

    synchronized void cancelJob(Job2 job) {
        if (job != null) {
            Future<?> future = jobFutures.remove(job);
            if (future != null) {
                future.cancel(true);
            }
            // executor.remove only takes effect if the runnable is still waiting in the queue.
            executor.remove(job.getRunnable());
            job.setPool(null);
        }
    }

    /**
     * Queues the job, tracks its future and arms its timeout.
     */
    synchronized void addJob(Job2 job) {
        if (job != null) {
            job.setPool(this);
            jobFutures.put(job, executor.submit(job.getRunnable()));
            // The delay is job.getTimeout(), which is 30000 ms unless a subclass overrides it.
            timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(1, job),
                    job.getTimeout());
        }
    }
}
