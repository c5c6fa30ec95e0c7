/*
 * Routes music search, artist avatar lookup and lyric picture requests to the "BAIDU" search
 * module, which is picked from the SDK registry when the shared singleton is first built. Every
 * request does nothing, or returns null, when that module is absent.
 */
package com.lenovo.music.onlinesource.manager;

import android.content.Context;

import com.lenovo.music.onlinesource.callback.SearchCallbacks;
import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.impl.SearchImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SearchRepository extends ManagerBase implements SearchCallbacks{

	private static volatile SearchRepository instance = null;
	private Map<String, SearchModule> modules = null;

	protected SearchRepository(Context appContext)throws ConfigurationException{
		context = appContext;
		initModules(context);
	}
	
	/**
	 * Uses double-checked locking. A swallowed ConfigurationException leaves instance null, so
	 * null is returned and a later call tries again.
	 */
	protected static SearchRepository getInstance(Context appContext){
		if(instance != null)
			return instance;

		 synchronized (SearchRepository.class) {
			 if(instance == null){
				 try{
					 instance = new SearchRepository(appContext);
	            }catch(ConfigurationException ex){
	            }
			 }
		 }
		 return instance;
	}
	
	private boolean initModules(Context appContext) throws ConfigurationException{
		modules = new HashMap<String, SearchModule>();
		Set<String> sdks = SdkRegistry.getInstance(context).getSupportedSdks();
		// A null SDK set aborts construction. An empty set leaves the map empty and turns every
		// request into a no-op.
		if (sdks == null)
			throw new ConfigurationException("Not configured currectly! ");
		
		for(String sdk : sdks){
			// Only "BAIDU" yields a module, and all other names are skipped.
			if(sdk.equals("BAIDU")){
				SearchModule baiduModule = SearchImpl.getInstance(context);
				modules.put("BAIDU", baiduModule);
			}else if(sdk.equals("ATMD")){
				// no module for this SDK
			}else if(sdk.equals("LESERVER")){
				// no module for this SDK
			}
		}
		return true;
	}
	
	public void search(String keyword, int pageNo, int pageSize, SearchCallbacks.MusicSearchCallbacks listener) {
		if (modules != null && modules.containsKey("BAIDU")) {
			// The cast relies on initModules storing SearchImpl.getInstance under "BAIDU".
			SearchImpl searchModule = (SearchImpl)modules.get("BAIDU");
			if (searchModule != null) {
				// Results come back through listener. When the module is missing, nothing is ever
				// delivered.
				searchModule.searchMusic(keyword, pageNo, pageSize, listener);
			}
		}
	}

	public String searchArtistAvatar(String artistName) {
		if (modules != null && modules.containsKey("BAIDU")) {
			SearchImpl searchModule = (SearchImpl)modules.get("BAIDU");
			if (searchModule != null) {
				return searchModule.searchArtistAvatar(artistName);
			}
		}
		// Returned when no "BAIDU" module is configured.
		return null;
	}
	
	public void getLyricPic(Context appContext, String title, String artist, LrcPicListCallback listener) {
		if (modules != null && modules.containsKey("BAIDU")) {
			SearchImpl searchModule = (SearchImpl)modules.get("BAIDU");
			if (searchModule != null) {
				searchModule.getLyricPic(context, title, artist, listener);
			}
		}
	}
}
