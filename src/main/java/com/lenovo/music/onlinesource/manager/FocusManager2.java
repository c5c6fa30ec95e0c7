/*
 * Loads the focus list through a lazily created singleton that combines a FocusCache with the
 * focus module registered for a supported SDK. When caching is enabled, getFocusListAsync reads
 * the cache in a submitted job and falls back to getFocusList if the cached list is not effective;
 * when caching is off, it calls getFocusList directly. getFocusList may wrap the listener so that
 * effective results are cached, then uses a DataLoader to start the module request or report an
 * error-coded empty list.
 */
package com.lenovo.music.onlinesource.manager;

import android.content.Context;

import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.cache.FocusCache;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.callback.FocusCallbacks;
import com.lenovo.music.onlinesource.impl.FocusImpl;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.model.FocusList2;
import com.lenovo.music.onlinesource.util.DataLoader;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.utils.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FocusManager2 extends ManagerBase implements FocusCallbacks {

	private FocusCache cache;


	/**
	 * Volatile so the unlocked fast-path read in getInstance sees a fully constructed manager.
	 */
	private static volatile FocusManager2 instance = null;

	private Map<String, FocusModule> modules = null;

	protected FocusManager2(Context context) throws ConfigurationException {
		this.context = context;
		cache = new FocusCache(this.context);
		initModules(this.context);
	}

	/**
	 * Double-checked creation. The first successful context is kept, and a ConfigurationException
	 * leaves instance null so a later call retries.
	 */
	protected static FocusManager2 getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (FocusManager2.class) {
			if (instance == null) {
				try {
					instance = new FocusManager2(context);
				} catch (ConfigurationException e) {
				}
			}
		}

		return instance;
	}

	/**
	 * Reads this.context rather than the parameter. The constructor sets the field first, so both
	 * refer to the same object.
	 */
	private boolean initModules(Context context) throws ConfigurationException {
		modules = new HashMap<String, FocusModule>();
		Set<String> sdkList = SdkRegistry.getInstance(this.context).getSupportedSdks();

		if (sdkList == null) {
			throw new ConfigurationException("Not configured currectly! ");
		}

		Iterator<String> it = sdkList.iterator();
		while (it.hasNext()) {
			String sdk = it.next();
			if (sdk.equals("BAIDU")) {
				FocusModule baiduModule = FocusImpl.getInstance(this.context);
				modules.put("BAIDU", baiduModule);
			} else if (sdk.equals("ATMD")) {

			} else if (sdk.equals("LESERVER")) {

			}
		}
		
		return true;
	}
	
	public void getFocusListAsync(Context context, FocusListCallback listener) {
		if (this.cacheEnabled == true) {
			// Refresh job handed to the cache read; it runs with no listener, so it only updates
			// the cache.
			Job2 fetchJob = new Job2() {

				@Override
				protected void execute() {
					getFocusList(null, true);
				}

			};

			// Serve the cached list when it is valid, otherwise load it online and refresh the cache.
			Job2 cacheJob = new Job2() {
				FocusList2 focusList;

				@Override
				protected void execute() {
					focusList = cache.getFocusList(FocusManager2.this.context, fetchJob);
				}

				@Override
				protected void onFinished() {
					boolean isEffective = FocusList2.isEffective(focusList);
					LogHelper.info("Job", "getFocusListAsync isEffective = "
							+ isEffective);
					if (FocusList2.isEffective(focusList)) {
						listener.onGetFocusList(focusList);
					} else {
						// The fallback passes listener, so the caller receives the online result
						// after the wrapper has cached it.
						getFocusList(listener, true);
					}

				}

			};

			JobRunner.submit(cacheJob);
		} else {
			this.getFocusList(listener, false);
		}
	}
	
	/**
	 * With isChangeCache true, listener1 is wrapped to store effective lists before forwarding
	 * them; with false and a null listener1, the method returns early. With no module under the
	 * key, nothing is loaded or delivered.
	 */
	public void getFocusList(FocusListCallback listener1, boolean isChangeCache) {
		final FocusListCallback mListener;
		if (isChangeCache == true) {
			mListener = new FocusListCallback() {
				@Override
				public void onGetFocusList(FocusList2 paramFocusList) {
					LogHelper.info("FocusManager",
							"getFocusListAsync onGetFocusList paramFocusList = "
									+ paramFocusList.toString());

					if (FocusList2.isEffective(paramFocusList)) {
						cache.setFocusList(context, paramFocusList);
					}

					if (listener1 != null) {
						listener1.onGetFocusList(paramFocusList);
					}

				}
			};

		} else {
			if (listener1 == null) {
				return;
			}
			mListener = listener1;
		}

		if (modules != null && modules.containsKey("BAIDU")) {
			// The cast relies on initModules having stored a FocusImpl under this key.
			final FocusImpl module = (FocusImpl) modules.get("BAIDU");
			// When loading cannot proceed, an empty result carrying the error code is reported.
			new DataLoader() {

				@Override
				public BaseObject2 createResult(boolean isWork, int errorCode) {
					FocusList2 mFocusList = null;
					// isWork true lets the module deliver to mListener and returns null; false
					// sends an empty FocusList2 carrying errorCode through mListener.
					if (isWork) {
						if (module != null) {
							module.getFocusList(FocusManager2.this.context, mListener);
						}
					} else {
						mFocusList = new FocusList2();
						mFocusList.setErrorCode(errorCode);
						mListener.onGetFocusList(mFocusList);
					}
					
					return mFocusList;
				}

			}.load(this.context);
		}
	}
	
}
