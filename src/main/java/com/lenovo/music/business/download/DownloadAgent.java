/*
 * Agent of type 1 with a concurrency limit of four that restores unfinished downloads on start,
 * tracks which ids are already downloaded, and on completion scans the file into the media
 * database and shows a toast. The constructor starts a background load of downloaded ids,
 * registers an observer on external audio media that repeats the load on each change, then
 * restores unfinished tasks as active entries.
 */
package com.lenovo.music.business.download;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MediaStore;

import com.lenovo.music.R;
import com.lenovo.music.entry.DownloadEntry2;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.DownloadUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadAgent extends AgentBase {

	public DownloadAgent(Context context, DownloadController downloadController,
		DownloadDataHandler downloadDataHandler,
		DownloadErrorHandler downloadErrorHandler) {
		super(context, downloadController, downloadDataHandler, downloadErrorHandler);
		// These run after super returns, when this class's field initializers, including
		// dataObserver, have been assigned.
		loadDownloadedMusicIdsInBackground(context);
		registerDataObserver();
		loadDownloadTasksFromStorage();
	}

	@Override
	protected void init(Context context) {
		this.tag = "DownloadAgent";
		this.downloadType = 1;
		super.init(context);
		setConcurrentLimit(4);
	}

	@Override
	public void release() {
		unregisterDataObserver();
	}

	// --------methods---------
	public void loadDownloadTasksFromStorage() {
		DownloadUtils.log(tag, "initDownloadTaskFromStorage ...");
		if (context == null) {
			return;
		}
		List<DownloadEntry2> list = DownloadUtils.loadNotDownloadedMusics(context);
		if (list != null && !list.isEmpty()) {
			DownloadEntry2 entry;
			for (Iterator<DownloadEntry2> it = list.iterator(); it.hasNext();) {
				entry = it.next();
				// Each restored entry gets state 5 and this agent's type and is made active, so
				// callbacks and resume or delete requests for it are handled; it goes to the data
				// handler, not the controller.
				entry.setState(5);
				entry.setAgentId(downloadType);
				addActiveId(entry.getMusicId());
				downloadDataHandler.addEntry(entry);
			}
		}
	}

	// ------data changed ---------
	private ContentObserver dataObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			loadDownloadedMusicIdsInBackground(context);
		}
	};

	public void registerDataObserver() {
		if (dataObserver != null) {
			context.getContentResolver().registerContentObserver(
			MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, dataObserver);
		}
	}

	public void unregisterDataObserver() {
		if (dataObserver != null) {
			context.getContentResolver().unregisterContentObserver(dataObserver);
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

		synchronized (downloadedLock) {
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
					DownloadEntry2 downLoadEntry = myIt.next();
					// Only the ids are kept in the set; the loaded entries are not stored.
					downLoadEntry.setAgentId(1);
					downloadedIds.add(downLoadEntry.getMusicId());
					
				}
				DownloadUtils.log(tag, "loadDownloadedMusicIDs: loaded ID count=" + downloadedIds.size());
			}

		}
	}

	@Override
	protected void onDownloadComplete(long musicId) {
		// Runs from onFinished before removeEntry, so the entry is looked up while still stored; a
		// missing entry is only logged.
		DownloadEntry2 downloadEntry = downloadDataHandler.getEntry(musicId);
		if (downloadEntry == null) {
			DownloadUtils.log(tag, "onDownloadComplete: not found in download List: musicid = "
				+ musicId);
		} else {
			DownloadUtils.scanDownloadFileToMediaDB(context, downloadEntry);
			ToastUtils.show(context, context.getString(R.string.online_download_tip_downloaded,
				downloadEntry.getTrackName()));
		}

	}
	
	@Override
	protected void onTaskAdded(DownloadEntry2 entry) {
		entry.setPath(getSavePath());
	}

	public LinkedList<Long> getDownloadingIds() {
		long musicId;
		LinkedList<Long> ll = new LinkedList<Long>();
		// Returns entries in the data handler's order, keeping only active ids: entries 10, 11, 12
		// with 10 and 12 active give [10, 12]. An empty or null active set returns an empty list
		// at once.
		if(activeIds ==null || activeIds.isEmpty()) { return ll; }
		
		for(int n = 0; n < downloadDataHandler.getEntryCount(); n++) {
			musicId = downloadDataHandler.getEntryAt(n).getMusicId();
			if(isActive(musicId)) {
				ll.add(musicId);
			}			
		}
				
		return ll;
	}
	
}
