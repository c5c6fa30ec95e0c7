/*
 * Keeps the music player's storage settings: the save directory, cache directory, maximum cache
 * size, auto-save flag and maximum cache count. Each setter checks its input, updates the
 * in-memory field where there is one, and commits the value to one private SharedPreferences file.
 * Each getter reads that file first and falls back on the field or a constant, so a stored value
 * always wins over the field. One shared instance is created lazily by getInstance, and the
 * context it holds is used for every preference access.
 */
package com.baidu.music.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.utils.FileUtils;
import com.baidu.utils.LogUtil;
import com.baidu.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class Configuration {
    private static final String TAG = "Configuration";

    /**
     * Name of the single preferences file and the keys stored in it; every getter and setter uses
     * these.
     */
    private final String PLAYERSETTINGS_PREFREENCE = "configuration";
    private final String PLAYERSETTINGS_AUTO_SAVE = "auto_save";
    private final String PLAYERSETTINGS_SAVE_PATH = "save_path";
    private final String PLAYERSETTINGS_CACHE_PATH = "cache_path";
    private final String PLAYERSETTINGS_MAX_CACHE_NUMBER = "max_cache_number";
    private final String PLAYERSETTINGS_MAX_CACHE_SIZE = "max_cache_size";
    
	/**
	 * volatile so that a thread taking the unlocked fast path in getInstance sees a fully
	 * constructed object.
	 */
	private static volatile Configuration mInstance;
    
	private static final String DEFAULT_SAVE_PATH = "/sdcard/baidu/musicsdk/download/music/";
	private static final String DEFAULT_CACHE_PATH = "/sdcard/baidu/musicsdk/cache/music/";
	private static final long DEFAULT_CACHE_SIZE = 15*1024*1024;//tamanho máximo do cache, a unidade é o byte
	/**
	 * Value returned by getMaxCacheNumber when no count has been stored.
	 */
	private static final int MAX_CACHE_NUMBER = 1;
	private static final boolean DEFAULT_AUTO_SAVE = false;
	
	private String savePath;
	private String cachePath;
	private long cacheSize;
	private boolean autoSave;
	
	private Context mContext;
	
	/**
	 * The cache path starts as the app's cache directory plus a trailing separator, so it has the
	 * same form the setters produce.
	 */
	public Configuration(Context context) {
		cachePath = context.getCacheDir().getAbsolutePath() + File.separator;
		savePath = DEFAULT_SAVE_PATH;
		cacheSize = DEFAULT_CACHE_SIZE;
		autoSave = DEFAULT_AUTO_SAVE;
		mContext = context;
	}
	

	/**
	 * The first check skips the lock once an instance exists, and the recheck inside the lock
	 * makes two racing callers create only one instance. On later calls the context argument is
	 * ignored.
	 */
	public static Configuration getInstance(Context context) {
		if (mInstance != null) {
			return mInstance;
		}
		synchronized (Configuration.class) {
			if (mInstance == null) {
				mInstance = new Configuration(context);
			}
		}
		return mInstance;
	}

	/**
	 * Steps run in order: reject a blank string, add a trailing separator, make sure the directory
	 * exists, then persist. The field is assigned before the directory check, so after a
	 * FileNotFoundException the field holds the new path but the stored preference is unchanged.
	 */
	public void setCachePath(String string) throws FileNotFoundException{
		if (StringUtils.isBlank(string)) {
			throw new IllegalArgumentException("cache path can not be empty");
		}
		// For example, "/a/b" becomes "/a/b/" and "/a/b/" is kept as is.
		cachePath = string.endsWith(File.separator)? string : string+File.separator;
		if(!FileUtils.ensureDirectory(cachePath)){
			throw new FileNotFoundException("cachePath : " + string + " not found ");
		}
		SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PLAYERSETTINGS_CACHE_PATH, cachePath);
		// commit writes synchronously, so a getter called right after sees the new value.
		editor.commit();
	}
	
	public String getCachePath(){
		SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		// A stored path takes precedence; the field is only the default when nothing has been
		// saved yet.
		String cachepath = preferences.getString(PLAYERSETTINGS_CACHE_PATH, cachePath);
		File cacheFile = new File(cachepath);
		if(!cacheFile.exists()){
			// mkdir creates only the last directory level, and its result is not checked, so the
			// returned path may still not exist.
			cacheFile.mkdir();
		}
		return cachepath ;
	}

	public void setSavePath(String savePath) throws FileNotFoundException{
		if (StringUtils.isBlank(savePath)) {
			throw new IllegalArgumentException("save path can not be empty");
		}
		this.savePath = savePath.endsWith(File.separator)? savePath: savePath+File.separator;
		// Logs the argument as given, before the trailing separator is added.
		LogUtil.debug(TAG, "savepath = " + savePath);
		if(!FileUtils.ensureDirectory(this.savePath)){
			throw new FileNotFoundException(
                    "savePath : " + savePath + " not found ");
		}
		SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PLAYERSETTINGS_SAVE_PATH, this.savePath);
		editor.commit();
	}
	
	public String getSavePath(){
		SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		return preferences.getString(PLAYERSETTINGS_SAVE_PATH, savePath);
	}

	public void setCacheSize(long cacheSize) {
		// Only negative sizes are rejected; zero is accepted.
		if(cacheSize < 0){
			throw new IllegalArgumentException("cache size must greatter"
                    + " than zero");
		}
		this.cacheSize = cacheSize;
		SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(PLAYERSETTINGS_MAX_CACHE_SIZE, cacheSize);
		editor.commit();
	}
	
	public long getMaxCacheSize(){
		SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		// Falls back on the field, which starts at 15 * 1024 * 1024 = 15728640 bytes.
		return preferences.getLong(PLAYERSETTINGS_MAX_CACHE_SIZE, cacheSize);
	}
	
	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
		SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PLAYERSETTINGS_AUTO_SAVE, autoSave);
		editor.commit();
	}
	
	public boolean isAutoSave() {
		SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		return preferences.getBoolean(PLAYERSETTINGS_AUTO_SAVE, autoSave);
	} 
	public int getMaxCacheNumber(){
		SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		return preferences.getInt(PLAYERSETTINGS_MAX_CACHE_NUMBER, MAX_CACHE_NUMBER);
	}
	/**
	 * Stores the count with no range check, so zero or negative values are kept.
	 */
	public void setMaxCacheNumber(int maxCacheNumber){
		SharedPreferences preferences = mContext.getSharedPreferences(PLAYERSETTINGS_PREFREENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PLAYERSETTINGS_MAX_CACHE_NUMBER, maxCacheNumber);
		editor.commit();
	}
	/**
	 * Deletes only the direct entries of the cache directory; File.delete fails on non-empty
	 * subdirectories, and its result is ignored.
	 */
	public void clearCache(){
		String cachePath = getCachePath();
		File filePath = new File(cachePath);
		File[] files = filePath.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, and then
		// nothing is deleted.
		if (files == null) {
			return;
		}
		for(int i=0;i<files.length;i++){
				files[i].delete();
		}
		
	}
}
