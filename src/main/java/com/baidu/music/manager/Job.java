/*
 * Base for background work. start hands the job to its pool, JobManager's by default, which runs
 * getRunnable on a worker thread. That runnable calls run, marks the job finished, posts a message
 * so onPostRun runs on the main thread, and then takes the job out of the pool. cancel removes the
 * job and sets a flag that subclasses can check.
 */
package com.baidu.music.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.utils.LogUtil;

public abstract class Job {

	protected static final String TAG = "Job";
	private static final int MSG_FINISHED = 1;
	private static int count = 0;
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINISHED: {
				Job job = (Job) msg.obj;
				job.onPostRun();
			}
				break;
			}
		}
	};
	private String mName = "Job-" + String.valueOf(count++);
	private ThreadPool mThreadPool = JobManager.getInstance();
	private int mMaxTime = 30 * 1000;//默认超时时间为30s
	private boolean mCanceled;
	/**
	 * Volatile because the main-thread timeout handler in ThreadPool reads it while a worker
	 * thread sets it.
	 */
	private volatile boolean mFinished;
	
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Job.this.run();
			// Set before the finish message and the removal, so a timeout checked afterwards skips
			// onTimeOut.
			mFinished = true;
			Job.mHandler.sendMessage(Job.mHandler.obtainMessage(MSG_FINISHED, Job.this));
			LogUtil.debug(TAG, mName + " finished, bye!");
			if(mThreadPool!=null){
				mThreadPool.remove(Job.this);
			}
		}

	};

	protected abstract void run();

	/**
	 * 取消任务任务
	 */
	public void cancel() {
		if (mThreadPool != null) {
			mThreadPool.remove(Job.this);
		}
		mCanceled = true;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	public void start() {
		if (mThreadPool != null) {
			mThreadPool.put(Job.this);
		}
	}

	public int getMaxTime() {
		return mMaxTime;
	}

	public void setMaxTime(int time) {
		mMaxTime = time;
	}

	protected Runnable getRunnable() {
		return mRunnable;
	}

	public boolean isFinish() {
		return mFinished;
	}

	public void onTimeOut() {
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	protected final void setThreadPool(ThreadPool pool) {
		mThreadPool = pool;
	}

	protected void onPostRun() {
	}

	protected void finalize() throws Throwable {

		if (mThreadPool != null) {
			mThreadPool.remove(Job.this);
		}
		super.finalize();
	}

}
