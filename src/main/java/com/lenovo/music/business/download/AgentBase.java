/*
 * Shared base for download agents: it keeps the set of music ids this agent owns, turns add,
 * delete, stop and resume requests into calls on the download controller and data handler, and
 * broadcasts added items, progress and status changes. The constructor registers the agent as a
 * controller listener, and the final listener methods act only on ids in this agent's active set.
 * Subclasses set tag, type and concurrency limit in init and adjust steps through the empty hook
 * methods.
 */
package com.lenovo.music.business.download;

import android.content.Context;
import android.content.Intent;

import com.lenovo.music.R;
import com.lenovo.music.entry.DownloadEntry2;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.DownloadUtils;
import com.lenovo.music.utils.MusicUtils;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class AgentBase implements DownloadListener {
	protected Context context = null;
	protected String tag = "DownloadAgentBase";
	protected int downloadType = -1;
	protected DownloadController downloadController = null;
	protected DownloadDataHandler downloadDataHandler = null;
	protected DownloadErrorHandler downloadErrorHandler = null;
	private int concurrentLimit = 1;
	private int pendingCount = 0;
	private Queue<MusicTask> taskQueue = new LinkedList<MusicTask>();
	/**
	 * Assigned by subclasses on a background thread and volatile so other threads see the new set.
	 * It stays null until the first load, and isDownloaded treats null as not downloaded.
	 */
	protected volatile HashSet<Long> downloadedIds = null;
	/**
	 * Ids this agent currently owns; every controller callback and every stop, resume and delete
	 * request is ignored unless its id is here.
	 */
	protected Set<Long> activeIds = null;
	private final boolean paused = false;
	private DownloadProgressQueue progressNotifier = null;
	protected Object downloadedLock = new Object();
	protected Object taskLock = new Object();

	/**
	 * A queued request of this agent.
	 */
	static class MusicTask {
	}

	public AgentBase(Context context, DownloadController downloadController,
		DownloadDataHandler downloadDataHandler,
		DownloadErrorHandler downloadErrorHandler) {
		this.context = context;
		this.downloadController = downloadController;
		this.downloadDataHandler = downloadDataHandler;
		this.downloadErrorHandler = downloadErrorHandler;
		if (this.downloadController != null) {
			this.downloadController.addListener(this);
		}
		activeIds = new HashSet<Long>();

		// Called from the base constructor, so a subclass override runs before that subclass's own
		// field initializers and may only set base fields such as tag and downloadType.
		init(context);
	}

	protected void setConcurrentLimit(int count) {
		concurrentLimit = count;
	}

	private boolean addToController(DownloadEntry2 entry) {
		downloadController.addDownload(entry);
		return false;
	}

	private void clearTaskState(long musicId) {
	}

	private boolean resumeInController(DownloadEntry2 entry) {
		downloadController.resumeDownload(entry);
		return false;
	}

	public long addActiveId(long musicId) {
		activeIds.add(musicId);
		return musicId;
	}

	private long removeActiveId(long musicId) {
		activeIds.remove(musicId);
		return musicId;
	}

	public boolean isActive(long musicId) {
		return activeIds.contains(musicId);
	}

	public boolean isDownloaded(long musicId) {
		return downloadedIds == null ? false : downloadedIds.contains(Long.valueOf(musicId));
	}

	public int getActiveCount() {
		return activeIds.size();
	}

	public boolean isPending(long musicId) {
		return isActive(musicId);
	}

	protected void init(Context context) {
	}

	public void release() {
	}

	// ----Status broadcast and notification methods---------

	protected void notifyItemAdded(DownloadEntry2 entry) {
		// Broadcasts the entry's title, artist, state, id, HD flag and rate so listeners can show
		// the new item; a null entry sends nothing.
		if (entry == null) {
			return;
		}
		DownloadUtils.log(tag, "notifyAddItem[NOTIFY_ADD_ITEM]: title = " + entry.getTrackName());
		Intent i = new Intent("com.lenovo.music.DownloadService.ADDITEM");
		i.putExtra("title", entry.getTrackName());
		i.putExtra("artist", entry.getArtistName());
		i.putExtra("state", entry.getState());
		i.putExtra("music_id", entry.getMusicId());
		i.putExtra("is_hd", entry.isHigh());
		i.putExtra("bit_rate", entry.getRate());
		
		context.sendBroadcast(i);
	}

	private void broadcastProgress(long musicId, int curBytes, int totalBytes) {
		Intent i = new Intent("com.lenovo.music.DownloadService.UPDATE");
		i.putExtra("music_id", musicId);
		i.putExtra("current_bytes", curBytes);
		i.putExtra("total_bytes", totalBytes);
		context.sendBroadcast(i);
	}

	protected void updateProgress(long musicId, int curBytes, int totalBytes) {
		// The queue is built on the first report and reused afterwards; its filter answers from
		// the data handler, treating a stored state of 2 as paused and a missing entry as removed.
		if (progressNotifier == null) {
			progressNotifier = new DownloadProgressQueue();
			progressNotifier.setFilter(new DownloadProgressQueue.ProgressFilter() {

				@Override
				public boolean isPaused(long musicId) {
					DownloadEntry2 entry = downloadDataHandler.getEntry(musicId);
					return entry != null && entry.getState() == 2;
				}

				@Override
				public boolean isRemoved(long musicId) {
					return downloadDataHandler.getEntry(musicId) == null;
				}

			});
			progressNotifier.setListener(new DownloadProgressQueue.ProgressListener() {

				@Override
				public void onProgressChanged(long musicId, int curBytes, int totalBytes) {
					broadcastProgress(musicId, curBytes, totalBytes);
				}

			});
		}
		progressNotifier.reportProgress(musicId, curBytes, totalBytes);
	}

	protected void broadcastStatusChange(long musicId, int status) {
		Intent i = new Intent("com.lenovo.music.DownloadService.STATUS_CHANGE");
		i.putExtra("music_id", musicId);
		i.putExtra("status", status);
		context.sendBroadcast(i);
	}

	// --------DownloadController update-------------------------------------
	public void addTask(long musicId, boolean isHD, String title, String artist,
		String bitRate) {
		// The id is made active before the controller sees the entry, because callbacks for ids
		// not in the active set are ignored.
		addActiveId(musicId);
		DownloadEntry2 entry = DownloadEntry2.create(musicId, isHD, title, artist, bitRate);
		entry.setState(1);
		entry.setAgentId(downloadType);
		// The subclass hook runs before the separator is appended: a path set to /sdcard/music is
		// saved as /sdcard/music/ when the separator is a slash.
		onTaskAdded(entry);
		entry.setPath(entry.getPath()+File.separator);
		downloadDataHandler.saveEntry(entry);
		addToController(entry);
		notifyItemAdded(entry);
	}

	public void deleteTask(long musicId, String bitRate) {
		// Only active ids are deleted; if the data handler has no entry, removeTask returns before
		// touching the controller and the id stays active.
		if (isActive(musicId)) {
			removeTask(musicId, bitRate);
			clearTaskState(musicId);
		}
	}

	private void removeTask(long musicId, String bitRate) {
		DownloadEntry2 entry = downloadDataHandler.getEntry(musicId);
		if (entry == null) { return; }
		onTaskDeleting(entry);
		// The controller delete and the status 4 broadcast go out before the id leaves the active
		// set and the stored entry is deleted.
		downloadController.deleteDownload(entry);
		broadcastStatusChange(musicId, 4);
		removeActiveId(musicId);
		downloadDataHandler.deleteDownloadEntry(entry);
	}
	
	public void stopTask(long musicId, String bitRate) {
		if(isActive(musicId)) {
			// The controller gets a fresh entry carrying only id and rate. The id stays active, so
			// a later resumeTask can still find it.
			DownloadEntry2 entry = new DownloadEntry2();
			entry.setMusicId(musicId);
			entry.setRate(bitRate);
			onTaskStopped(entry);
			downloadController.pauseDownload(entry);
		}
	}

	public void resumeTask(long musicId, String bitRate) {
		// checkNetworkAndStorage runs only for active ids, and when it fails it shows a toast and
		// broadcasts an error.
		if (!isActive(musicId) || !checkNetworkAndStorage(musicId)) {
			return;
		}
		DownloadEntry2 entry = downloadDataHandler.getEntry(musicId);
		if (entry != null) {
			onTaskResumed(entry);
			resumeInController(entry);
			downloadDataHandler.startDownload(entry);
		}

	}

	protected void onTaskAdded(DownloadEntry2 entry) {
	}

	protected void onTaskStopped(DownloadEntry2 entry) {
	}

	protected void onTaskResumed(DownloadEntry2 entry) {
	}

	protected void onTaskDeleting(DownloadEntry2 entry) {
	}

	// -------------DownloadListener callback-------------------------------
	@Override
	public final void onPaused(long musicId) {
		// The id stays active after a pause, which keeps it eligible for resumeTask and
		// deleteTask.
		if (isActive(musicId)) {
			onTaskPaused(musicId);
			clearTaskState(musicId);
		}
	}

	@Override
	public final void onProgress(long musicId, long currentBytes, long totalBytes) {
		if (isActive(musicId)) {
			onProgressUpdated(musicId, currentBytes, totalBytes);
		}
	}

	@Override
	public final void onError(long musicId, int status) {
		if (isActive(musicId)) {
			handleErrorStatus(musicId, status);
		}
	}

	@Override
	public final void onFinished(long musicId) {
		if (isActive(musicId)) {
			removeActiveId(musicId);
			broadcastStatusChange(musicId, 3);
			// onDownloadComplete runs before removeEntry so overrides can still look the entry up
			// in the data handler.
			onDownloadComplete(musicId);
			downloadDataHandler.removeEntry(musicId); // 从列表中删除
			clearTaskState(musicId);
		}
	}

	protected void onProgressUpdated(long musicId, long currentBytes, long totalBytes) {
		updateProgress(musicId, (int) currentBytes, (int) totalBytes);
	}

	protected void onDownloadComplete(long musicId) {
	}

	protected void handleErrorStatus(long musicId, int status) {
		// Only these listed statuses are forwarded to the error handler, and only when one is set;
		// any other status is dropped.
		switch (status) {
			case 495:
			case 498:
			case 499:
			case 601:
			case 201:
				if (downloadErrorHandler != null) {
					downloadErrorHandler.handleDownloadStatus(musicId, status);
				}
				break;
		}
	}

	protected void onTaskPaused(long musicId) {
	}

	// ===============check network/st
	public boolean checkNetworkAndStorage(long musicId) {
		int errStrResId = -1;
		boolean ret = true;
		// Network is checked before storage, so with both unavailable only the network error is
		// broadcast and shown; at most one toast appears.
		if (!MusicUtils.isNetworkAvailable(context)) {
			errStrResId = R.string.download_error_network_unavailable;
			downloadErrorHandler.broadcastError(musicId, 2, 6);
			ret = false;
		} else if (!MusicUtils.isSdCardMounted()) {
			errStrResId = R.string.download_error_sdcard_unavailable;
			downloadErrorHandler.broadcastError(musicId, 2, 7);
			ret = false;
		}

		if (errStrResId != -1) {
			ToastUtils.show(context, errStrResId);
		}

		return ret;
	}

	public String getSavePath() {
		return DownloadUtils.getDownloadPath(context);
	}
}
