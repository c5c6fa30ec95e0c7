/*
 * Runs callbacks on a Handler bound to the main looper, so they execute on the main thread
 * whichever thread schedules them. runRepeat wraps the caller's runnable in a RepeatRunnable and
 * registers it in pendingTasks under the original runnable. The wrapper reposts itself after each
 * run while that entry still points at it. cancel and isPending check both the raw runnable and
 * its wrapper.
 */
package com.lenovo.pushservice.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LPHandlerTimer
{
	private static class RepeatRunnable implements Runnable
	{
		private Runnable mRunnable;
		private long mRepeatTime;
		private LPHandlerTimer mBase;
		
		public RepeatRunnable(LPHandlerTimer base,Runnable runnable,long time)
		{
			this.mBase = base;
			this.mRunnable = runnable;
			this.mRepeatTime = time;
		}
		
		public void run()
		{
			// The repost happens only after the body returns, so with repeatTime 1000 and a 200 ms
			// body, runs start about 1200 ms apart.
			mRunnable.run();
			if (mRepeatTime > 0) 
			{
				// repeat only while this runnable is still the registered task
				ScheduledTask task = (ScheduledTask)mBase.pendingTasks.get(mRunnable);
				// Another runRepeat with the same runnable replaces the entry, so an older wrapper
				// fails this identity check and stops.
				if (task != null && task.taskRef == this) {
					mBase.mHandler.postDelayed(this, mRepeatTime);
				}
			}
		}
	}
	
	private class ScheduledTask
	{
		private RepeatRunnable taskRef;
		
		public ScheduledTask(RepeatRunnable task)
		{
			this.taskRef = task;
		}
	}
	
	private Method hasCallbacksMethod;
	Handler mHandler;
	/**
	 * Synchronized because callers may write it from any thread while RepeatRunnable reads it on
	 * the main thread.
	 */
	Map pendingTasks;
	private final String TAG = "Timer";
	
	public LPHandlerTimer()
	{
		mHandler = new Handler(Looper.getMainLooper());
		pendingTasks = Collections.synchronizedMap(new HashMap());
	}
	
	public void cancel(Runnable r) 
	{
		mHandler.removeCallbacks(r);
		
		ScheduledTask task = (ScheduledTask)pendingTasks.remove(r);
		if (task != null) 
		{
			mHandler.removeCallbacks(task.taskRef);
		}
	}
	
	public void clear() 
	{
		mHandler.removeCallbacksAndMessages(null);
	}
	
	public boolean isPending(Runnable r) 
	{
		boolean hasCallbacks = false;
		// The looked-up Method is cached; if lookup fails the field stays null, so this call
		// reports false and the next call tries the lookup again.
		if (hasCallbacksMethod == null) 
		{
			try 
			{
				hasCallbacksMethod = Handler.class.getDeclaredMethod("hasCallbacks", Runnable.class);
				hasCallbacksMethod.setAccessible(true);
			} 
			catch (Exception e)
			{
			}
			if (hasCallbacksMethod == null) {
				return false;
			}
		}
		try 
		{
			hasCallbacks = ((Boolean)hasCallbacksMethod.invoke(this.mHandler, new Object[] { r })).booleanValue();
			if (!hasCallbacks) 
			{
				ScheduledTask task = (ScheduledTask)this.pendingTasks.get(r);
				if ((task != null) && (task.taskRef != null)) {
					hasCallbacks = ((Boolean)hasCallbacksMethod.invoke(this.mHandler, new Object[] { task.taskRef })).booleanValue();
				}
			}
		}
		catch (Exception e) {}
		return hasCallbacks;
	}
	
	public void run(Runnable r)
	{
		LPAlarmLogUtil.stack("Timer","||post|| "+r.toString());
		mHandler.post(r);
	}
	
	public void runDelay(Runnable r, long delay)
	{
		LPAlarmLogUtil.stack("Timer","||post|| "+r.toString()+" | "+delay);
		mHandler.postDelayed(r, delay);
	}
	
	public void runRepeat(Runnable r,long repeatTime,long delayMillis)
	{
		LPAlarmLogUtil.stack("Timer","||post|| "+r.toString()+" | "+delayMillis+" | "+repeatTime);
		
		RepeatRunnable runr = new RepeatRunnable(this,r, repeatTime);
		this.pendingTasks.put(r,new ScheduledTask(runr));
		// A repeatTime of zero or less runs the body once, but the entry stays in pendingTasks
		// until cancel.
		if (delayMillis <= 0) {
			mHandler.post(runr);
		}else {
			this.mHandler.postDelayed(runr, delayMillis);
		}
	}
}
