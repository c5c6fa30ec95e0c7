/*
 * Wraps a ThreadPoolExecutor for Job objects and adds per-job timeouts. put schedules a delayed
 * main-thread message for the job's max time, submits the job's runnable and records its Future.
 * When that message arrives, an unfinished job gets onTimeOut, and every job is then cancelled,
 * which calls back into remove. remove and purge cancel futures with interruption and drop
 * runnables still queued.
 */
package com.baidu.music.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.utils.LogUtil;

import java.util.ConcurrentModificationException;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPool {

	protected static final String TAG = "ThreadPool";
	private static final int MSG_TIMEOUT = 1;
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMEOUT: {
				Job job = (Job) msg.obj;
				if (job != null) {
					if (!job.isFinish()) {
						LogUtil.debug(TAG, job.getName() + " time out!");
						job.onTimeOut();
					}
					job.cancel();
				}
			}
				break;
			}
		}
	};

	private ThreadPoolExecutor mPool;
	/**
	 * Weak keys let a job that nothing else references drop out of the map without remove.
	 */
	private WeakHashMap<Job, Future<?>> mThreads = new WeakHashMap<Job, Future<?>>();
	private LinkedBlockingQueue<Runnable> mBlockQueue = new LinkedBlockingQueue<Runnable>();

	@SuppressWarnings("unused")
	private ThreadPool() {
	}

	/**
	 * keepAliveTime is in seconds, and every worker thread gets threadPriority.
	 */
	public ThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, final int threadPriority) {
		mPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, mBlockQueue,
				new ThreadFactory() {

					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r);
						thread.setPriority(threadPriority);
						return thread;
					}
				});
	}

	synchronized void put(Job job) {
		if (job == null) {
			return;
		}
		
		LogUtil.debug(TAG, "Put " + job.getName() + " into thread pool!");
		
		int maxTime = job.getMaxTime();
		// A max time of zero or less schedules no timeout.
		if (maxTime > 0) {
			Message msg = mHandler.obtainMessage(MSG_TIMEOUT, job);
			mHandler.sendMessageDelayed(msg, job.getMaxTime());
		}

		Future<?> future = mPool.submit(job.getRunnable());
		job.setThreadPool(this);
		mThreads.put(job, future);
	}

	synchronized void remove(Job job) {
		if (job == null) {
			return;
		}
		Future<?> future = mThreads.remove(job);
		if (future != null) {
			future.cancel(true);
		}
		mPool.remove(job.getRunnable());
		// Clearing the job's pool link makes later cancel or remove calls from the job skip the
		// pool.
		job.setThreadPool(null);
	}

	synchronized void purge() {
		mPool.purge();
		mBlockQueue.clear();
		if (!mThreads.isEmpty()) {
			Set<Job> jobs = mThreads.keySet();
			try {
				for (Job job : jobs) {
					Future<?> future = mThreads.get(job);
					LogUtil.debug(TAG, "Purge thread pool, " + job.getName() + " removed!");
					if (future != null) {
						future.cancel(true);
					}
				}
				mThreads.clear();
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void shutdown(){
		purge();
		mPool.shutdown();
	}

}
