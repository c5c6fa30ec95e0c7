/*
 * Gives the app one process-wide entry point for downloads. getInstance lazily builds a single
 * facade, and the facade picks a Downloader backend from the provider field after checking that
 * SdkRegistry lists that provider as supported. Every public operation then forwards directly to
 * that backend. BaiduSdkInitializer.init is what adds BAIDU to the registry, so it has to run
 * before the first getInstance call or construction fails.
 */
package com.lenovo.music.onlinesource.download;

import android.content.Context;

import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.exception.ConfigurationException;

import java.util.Set;

public class DownloadFacade {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built facade to
	 * other threads.
	 */
	private static volatile DownloadFacade instance;
	private Downloader downloader;
	
	/**
	 * Chooses the backend in initDownloader. It must appear in SdkRegistry's supported set, or the
	 * constructor throws.
	 */
	private String provider = "BAIDU";
	
	protected DownloadFacade(Context context) throws ConfigurationException {
		initDownloader(context);
	}
	
	/**
	 * Returns null if construction threw ConfigurationException, because the exception is only
	 * printed. A later call tries again, since instance is still null. Only the context from the
	 * first successful call is kept.
	 */
	public static DownloadFacade getInstance(Context context) {
		if(instance != null) return instance;
		else {
			synchronized(DownloadFacade.class) {
				if(instance == null) {
					try {
						instance = new DownloadFacade(context);
					} catch (ConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
			return instance;
		}
	}
	
	private void initDownloader(Context context) throws ConfigurationException {
		Set<String> sdks = SdkRegistry.getInstance(context).getSupportedSdks();
		
		// A null set is treated the same as a set without the provider: the constructor throws and
		// no facade is stored.
		if(sdks == null || !sdks.contains(provider)) {
			throw new ConfigurationException("Not configured currectly! ");
		}
		
		if(provider.equals("BAIDU")) {
			downloader = new BaiduDownloader(context);
		} else if(provider.equals("ATMD")) {
			
		}  else if(provider.equals("LESERVER")) {
			
		}
	}
	
	/**
	 * Forwards to the backend chosen in initDownloader, and every operation below follows the same
	 * pattern.
	 */
	public void addDownload(long musicId, String bitrate, int type) {
		downloader.addDownload(musicId, bitrate, type);
	}
	
	public void setMaxDownloadingSize(int maxSize) {
		downloader.setMaxDownloadingSize(maxSize);
	}
	
	public void deleteDownload(long musicId, String bitrate, int type) {
		downloader.deleteDownload(musicId, bitrate, type);
	}
	
	public void pauseDownload(long musicId, String bitrate, int type) {
		downloader.pauseDownload(musicId, bitrate, type);
	}
	
	public void resumeDownload(long musicId, String bitrate, int type) {
		downloader.resumeDownload(musicId, bitrate, type);
	}
	
	public void setSavePath(String path) {
		downloader.setSavePath(path);
	}
	
	public DownloadInfo getDownloadInfo(long musicId, String bitrate, int type) {
		return downloader.getDownloadInfo(musicId, bitrate, type);
	}
	
	public void addDownloadListener(long musicId, ProgressListener listener) {
		downloader.addDownloadListener(musicId, listener);
	}
	
	/**
	 * Callback contract passed through to the backend. BaiduDownloader invokes it from the
	 * library's progress and status events.
	 */
	public static interface ProgressListener {
		/**
		 * on Download Progress Changed
		 * @param id
		 * @param currentBytes
		 * @param totalBytes
		 */
		void onProgressChanged(long id,long currentBytes, long totalBytes);

		/**
		 * on Status Changed
		 * @param id
		 * @param status
		 */
		void onStatusChanged(long id,int status);
	}
}
