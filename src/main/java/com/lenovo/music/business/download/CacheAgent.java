/*
 * Agent of type 2 with a concurrency limit of one: added tasks get the download save path,
 * completion adds nothing to the base handling, and a content observer reloads the set of
 * downloaded ids on a background thread.
 */
package com.lenovo.music.business.download;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.lenovo.music.entry.DownloadEntry2;
import com.lenovo.music.utils.DownloadUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CacheAgent extends AgentBase {
	private Object lock = new Object();

	public CacheAgent(Context context, DownloadController downloadController,
		DownloadDataHandler downloadDataHandler,
		DownloadErrorHandler downloadErrorHandler) {
		super(context, downloadController, downloadDataHandler, downloadErrorHandler);
	}

	@Override
	protected void init(Context context) {
		// Runs inside the base constructor, before this class's lock and observer fields are
		// assigned, so it touches only base fields.
		this.tag = "CacheAgent";
		this.downloadType = 2;
		super.init(context);
		setConcurrentLimit(1);
	}

	@Override
	public void release() {
		unregisterDataObserver();
	}

	@Override
	protected void onDownloadComplete(long musicId) {
	}

	// ----------methods---------------
	private ContentObserver downloadDataObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			DownloadUtils.log(tag, "mDownloadDataObserver: data changed.");
			loadDownloadedMusicIdsInBackground(context);
		}

	};

	public void unregisterDataObserver() {
		if (downloadDataObserver != null) {
			context.getContentResolver().unregisterContentObserver(downloadDataObserver);
		}
	}

	public void loadDownloadedMusicIdsInBackground(final Context context) {
		new Thread("loadDownloadedMusicIDsAsync") {
			@Override
			public void run() {
				loadDownloadedMusicIds(context);
			}
		}.start();
	}

	public void loadDownloadedMusicIds(Context context) {
		if (context == null) {
			return;
		}

		// The set is cleared and refilled under this lock, so two overlapping background loads do
		// not interleave; a null list leaves it empty.
		synchronized (lock) {
			if (downloadedIds == null) {
				downloadedIds = new HashSet<Long>();
			} else {
				downloadedIds.clear();
			}

			List<DownloadEntry2> mDownloadedList = DownloadUtils.loadDownloadedMusics(context);
			if (mDownloadedList == null) {
				DownloadUtils.log(tag, "loadDownloadedMusicIDs: mDownloadedList=null");
			} else {
				Iterator<DownloadEntry2> myIt = mDownloadedList.iterator();
				while (myIt.hasNext()) {
					DownloadEntry2 downLoadEntrys = myIt.next();
					downloadedIds.add(downLoadEntrys.getMusicId());
				
				}
				DownloadUtils.log(tag, "loadDownloadedMusicIDs: loaded ID count=" + downloadedIds.size());
			}

		}
	}
	
	@Override
	protected void onTaskAdded(DownloadEntry2 entry) {
		// Overwrites whatever path the entry was created with; addTask then appends the separator.
		entry.setPath(getSavePath());
	}
}
