package com.lenovo.music.localsource.base;

import android.content.Context;

import com.lenovo.music.localsource.localdata.listener.DataSource.Callback;
import com.lenovo.music.localsource.localdata.entity.BaseResult;
import com.lenovo.music.localsource.localdata.entity.BaseResult.Status;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.utils.MusicUtils;

public abstract class LocalLoader {
	
    protected static final String TAG = LocalLoader.class.getSimpleName();

    
    protected Context mContext;

    /**
     * Dealing with the result object.
     */
    private BaseResult result;
    
    
	/**
     *  Result callback.
     */
    private Callback callback;
    
    
    /**
     * Subclasses supply createResult, which runs inside load and decides what an unavailable SD
     * card yields.
     */
    public LocalLoader(Context context) {
    	this.mContext = context;
    }
    
    /**
     * Main function to load
     * @param isSync
     * @param baseListener
     */
    private void load(boolean isSync, Callback baseListener) {
    	
    	// The callback is kept in a field; each async job works with its own copy of it.
    	this.callback = baseListener;
    	final Callback jobCallback = baseListener;
    	
    	// The sync path runs createResult on the caller's thread and never calls the callback.
    	if (isSync) {
    		
			// Judge Sd
			if (isSdAvailable()) {
				result = createResult(true, Status.OK);
			} else {
				// Invalid Sd;
				result = createResult(false, Status.INVALID_SD);
			}
    		
    	} else {
    		
    		Job2 job = new Job2() {
    			
    			private BaseResult jobResult;
    			
    			@Override
			protected void execute() {
    				
				// The async path runs createResult in the job and delivers the result from
				// onFinished.
				if (isSdAvailable()) {
					jobResult = createResult(true, Status.OK);
				} else {
					// Invalid Sd;
					jobResult = createResult(false, Status.INVALID_SD);
				}
    			}
    			
    			@Override
			protected void onFinished() {
				
			if (jobCallback != null) {
                    jobCallback.onResult(jobResult);
                }
			}
		};
		
		JobRunner.submit(job);
    	}
    }
    
    
    /**
     * Judge SDCard whether available.
     * @return
     */
    private boolean isSdAvailable() {
    	
    	return MusicUtils.isSdCardMounted();
    	
    }
    
    
    /**
     * Crete the target, covered by extends.
     * @param isWork
     * @param errorCode
     * @return
     */
    public abstract BaseResult createResult(boolean isWork, Status errorCode);
    
    
    /**
	 * loadSync.
	 * @return
	 */
	public BaseResult loadSync() {
		
		load(true, (Callback) null);
		
		// The result comes from the shared field filled by load; with a null Callback nothing else
		// is notified.
		return result;
	}
    
	
	/**
	 * loadAsync.
	 * @param listener
	 */
	public void loadAsync(Callback listener) {
		
		load(false, listener);
	}
}
