/*
 * Runs the local data initialization through a process-wide singleton and logs how long it took
 * between the start and finish callbacks.
 */
package com.lenovo.music;

import android.content.Context;

import com.lenovo.music.localsource.init.LocalInitManager;
import com.lenovo.music.utils.LogHelper;

public class InitManager {
    private Context context;
    private static volatile InitManager instance;
    private InitManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field creates a single instance. The context passed
     * by the first caller is kept, and later contexts are ignored.
     */
    public static InitManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (InitManager.class) {
                if (instance == null) {
                    instance = new InitManager(context);
                }
            }
            return instance;
        }
    }

    public void init() {
         doInit();
    }

    private void doInit() {
    	LogHelper.info("Local_Data_Init", "[MInitManager.doInit()]");
    	LocalInitManager.getInstance(context).init(new LocalInitManager.InitListener() {
    		// Set in onStart and read in onFinish, so the logged span is correct only if onStart
    		// runs first.
    		long startTime;
        
    		@Override
    		public void onStart() {
    			startTime = System.currentTimeMillis();
    			LogHelper.info("Data_Init", "\t[LInitManager.preInitData()] <----------------------Start>");
    		}
        
    		@Override
    		public void onFinish() {
    			LogHelper.info("Data_Init", "\t[LInitManager.afterInitData()] <End---------------------->");
    			LogHelper.info("Data_Init", "\t[LInitManager.afterInitData()] <spentTime=" + (System.currentTimeMillis() - startTime) + ">");
    		}
    	});
    }
}
