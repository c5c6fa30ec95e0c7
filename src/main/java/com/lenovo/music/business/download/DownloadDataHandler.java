/*
 * Keeps the in-memory list of DownloadEntry2 records that the controller's callbacks update, and
 * mirrors changes to storage through DownloadUtils tasks on a TaskExecutor. Only entries with
 * agent id 1 are written to storage; the others live only in the list. Progress, pause and finish
 * events arrive through the DownloadListener methods called by DownloadController.
 * DownloadErrorHandler calls updateState, updateAllState and finishDownload directly. The states
 * set here are 1 for downloading, 2 on pause and 3 on finish.
 */
package com.lenovo.music.business.download;

import android.content.Context;

import com.lenovo.music.entry.DownloadEntry2;
import com.lenovo.music.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadDataHandler implements DownloadListener{

    /**
     * Used until setMaxDownloadingThreadCount stores a value of 1 or more.
     */
    private static final int DEFAULT_MAX_THREAD_COUNT = 3;
    
    private Context mContext = null;
    private int mMaxDownloadingThreads = DEFAULT_MAX_THREAD_COUNT; 
    /**
     * Set by DownloadController's constructor; until then, thread-count changes are only stored.
     */
    private DownloadController mDownloadController = null;
    /**
     * addEntry keeps entries unique by music id plus rate, but lookups by id alone return the
     * first match.
     */
    private List<DownloadEntry2> mDownloadEntries = new ArrayList<DownloadEntry2>();
    /**
     * Each storage step is submitted here as a task rather than run on the calling thread.
     */
    private TaskExecutor mTaskExecutor;

    public DownloadDataHandler(Context context) {
	initFields(context);

    }

    /**
     * Agent id 1 marks the entries that are saved to storage and updated there.
     */
    private boolean isDownloadAgentEntry(DownloadEntry2 entry) {
	return entry.getAgentId() == 1;
    }

    /**
     * Skipped without any notice when context is null.
     */
    private void deleteDownloadRecord(Context context, long musicId, String rate) {
	if (context != null) {
	    DownloadUtils.deleteByMusicId(context, musicId, rate);
	}
    }

    /**
     * get the item count in download entry array
     * 
     * @return
     */
    public int getEntryCount() {
	return mDownloadEntries.size();
    }

    /**
     * find item by music id and bit rate
     * 
     * @param musicId
     * @param bitRate
     * @return
     */
    public int findIndexByBitRate(long musicId, String bitRate) {
	// A linear scan that returns the first index whose id and rate both match, or -1; the rate
	// check calls equals on the stored entry's rate.
	int ret = -1;
	for (int i = 0; i < mDownloadEntries.size(); i++) {
	    if (mDownloadEntries.get(i).getMusicId() == musicId
		    && mDownloadEntries.get(i).getRate().equals(bitRate)) {
		ret = i;
		break;
	    }
	}

	return ret;
    }

    /**
     * find a download entry index by musicId
     * 
     * @param musicId
     * @return
     */
    public int findIndex(long musicId) {
	// Ignores the rate, so an id with two rates always resolves to the earlier entry.
	int ret = -1;
	for (int i = 0; i < mDownloadEntries.size(); i++) {
	    if (mDownloadEntries.get(i).getMusicId() == musicId) {
		ret = i;
		break;
	    }
	}
	return ret;
    }

    /**
     * get the Download entry by musicId
     * 
     * @param musicId
     * @return
     */
    public DownloadEntry2 getEntry(long musicId) {
	DownloadEntry2 ret = null;

	int pos = findIndex(musicId);
	ret = pos > -1 ? mDownloadEntries.get(pos) : null;
	return ret;
    }

    /**
     * add download entry if not already added
     * 
     * @param entry2
     */
    public void addEntry(DownloadEntry2 entry2) {
	// Null entries and duplicates (same id and rate) are ignored, so saving the same entry twice
	// leaves one list item.
	if (entry2 != null) {
	    // skip if already exists
	    if (findIndexByBitRate(entry2.getMusicId(), entry2.getRate()) > -1) {
		return;
	    }

	    if (mDownloadEntries != null) {
		mDownloadEntries.add(entry2);
	    }
	}
    }

    /**
     * remove entry with musicId
     * 
     * @param musicId
     */
    public void removeEntry(long musicId) {
	// Removes only the first entry with this id, whatever its rate.
	int pos = findIndex(musicId);
	if (pos != -1) {
	    mDownloadEntries.remove(pos);
	}
    }

    /**
     * get download entry at pos in mDowloadEntries array
     * 
     * @param pos
     * @return
     */
    public DownloadEntry2 getEntryAt(int pos) {
	// Throws IndexOutOfBoundsException when pos is outside 0 to getEntryCount()-1.
	return mDownloadEntries.get(pos);
    }

    /**
     * update download entry item state with given state and errorCode, if need,
     * persist into database
     * 
     * @param downloadEntry
     * @param state
     * @param err
     */
    private void updateEntryState(final DownloadEntry2 downloadEntry,
	    final int state, final int err) {
	// State and error code change in memory at once; only the state reaches storage, through a
	// queued task.
	downloadEntry.setState(state);
	downloadEntry.setErrorCode(err);
	if (isDownloadAgentEntry(downloadEntry)) {
	    final long musicIdThis = downloadEntry.getMusicId();
	    final int stateThis = state;
	    TaskExecutor.Task task = new TaskExecutor.Task("updateMusicDownloadState") {
		@Override
		public void execute() {
		    DownloadUtils.updateMusicDownloadState(mContext,
			    musicIdThis, stateThis);
		}
	    };
	    mTaskExecutor.submit(task);
	}
    }

    /**
     * update download state of the item related to musicId
     * 
     * @param musicId
     * @param state
     * @param err
     */
    public void updateState(final long musicId, final int state, final int err) {
	// The public three-argument form, used by DownloadErrorHandler; it also records err on the
	// entry.
	final int pos = findIndex(musicId);
	if (pos != -1) {
	    DownloadEntry2 downloadEntry = mDownloadEntries.get(pos);
	    updateEntryState(downloadEntry, state, err);
	}
    }

    /**
     * update download state of all elements in downloading state (1)
     * 
     * @param state
     * @param err
     */
    public void updateAllState(final int state, final int err) {
	if (mDownloadEntries != null) {
	    for (DownloadEntry2 downloadEntry : mDownloadEntries) {
		// Only entries in state 1 change; entries in any other state keep it.
		if(downloadEntry.getState() == 1) {
		    updateEntryState(downloadEntry, state, err);
		}
	    }
	}
    }

    /**
     * The two-argument form leaves the error code untouched, and the overload below tolerates a
     * null entry from getEntry.
     */
    private void updateState(final long musicId, final int state) {
	updateEntryState(getEntry(musicId), musicId, state);
    }

    private void updateEntryState(DownloadEntry2 downloadEntry, final long musicId, final int state) {
	if (downloadEntry != null) {
	    downloadEntry.setState(state);
	    if (isDownloadAgentEntry(downloadEntry)) {
		final long musicIdThis = musicId;
		final int stateThis = state;
		TaskExecutor.Task task = new TaskExecutor.Task("updateMusicDownloadState") {
		    @Override
		    public void execute() {
			DownloadUtils.updateMusicDownloadState(mContext,
				musicIdThis, stateThis);
		    }
		};
		mTaskExecutor.submit(task);
	    }
	}
    }

    /**
     * Matches both id and rate, so startDownload reaches the exact entry rather than the first one
     * with that id.
     */
    private void updateStateByBitRate(long musicId, int state, String bitRate) {
	int pos = findIndexByBitRate(musicId, bitRate);
	if (pos != -1) {
	    updateEntryState(mDownloadEntries.get(pos), musicId, state);
	}
    }

    private void updateProgress(final long musicId, final int progress, final int max) {
	// Out-of-range pairs are dropped, such as progress 10 with max 5, or a negative progress.
	if (progress <= max && progress >= 0) {
	    DownloadEntry2 downloadEntry = getEntry(musicId);
	    if (downloadEntry != null) {
		downloadEntry.setCurBytes(progress);
		downloadEntry.setTotalBytes(max);
		if (isDownloadAgentEntry(downloadEntry)) {
		    final long musicIdThis = musicId;
		    final int progressThis = progress;
		    final int maxThis = max;
		    TaskExecutor.Task task = new TaskExecutor.Task("updateMusicDownloadProgress") {
			@Override
			public void execute() {
			    DownloadUtils.updateMusicDownloadProgress(mContext,
				    musicIdThis, progressThis, maxThis);
			}
		    };
		    mTaskExecutor.submit(task);
		}
	    }
	}
    }

    public void updateFilePath(final Context context, final long musicId, final String rate,
	    final String path) {

	// Always queued, with no agent check; onFinished checks the agent id before calling it.
	TaskExecutor.Task task = new TaskExecutor.Task("updateDownloadFilePath") {
	    @Override
	    public void execute() {
		DownloadUtils.updateDownloadFilePath(context, musicId, rate,
			path);
	    }
	};
	mTaskExecutor.submit(task);
    }

    private void initFields(Context context) {
	this.mContext = context;
	this.mMaxDownloadingThreads = DEFAULT_MAX_THREAD_COUNT;
	
	mTaskExecutor = new TaskExecutor();
	
    }

    public void releaseResources() {
    	
    }

    /**
     * The context argument is not used; this sends the stored limit to the controller again.
     */
    public void applyMaxThreads(Context context) {
	setMaxDownloadingThreadCount(mMaxDownloadingThreads);
    }

    public void setDownloadController(DownloadController controller) {
	this.mDownloadController = controller;
    }

    public void setMaxDownloadingThreadCount(int maxDownloadingThreadCnt) {
	DownloadUtils.log("DownloadDataHandler",
		"setMaxDownloadingThreadCnt:" + maxDownloadingThreadCnt);
	// Counts below 1 are neither stored nor sent.
	if (maxDownloadingThreadCnt >= 1) {
	    this.mMaxDownloadingThreads = maxDownloadingThreadCnt;
	    if (mDownloadController != null) {
		mDownloadController.setMaxThreadCount(maxDownloadingThreadCnt);
	    }
	}
    }

    // below are data handler interface implementations as a download listener
    @Override
    public void onError(long musicId, int errCode) {
    }

    /**
     * Adds the entry to the list when it is new. For agent 1, it also saves a clone, not the live
     * entry, in a background task.
     */
    public void saveEntry(final DownloadEntry2 entry) {
	addEntry(entry);
	if (isDownloadAgentEntry(entry)) {

	    final DownloadEntry2 entryThis = (DownloadEntry2) entry.clone();
	    TaskExecutor.Task task = new TaskExecutor.Task("saveDownload") {
		@Override
		public void execute() {
		    DownloadUtils.saveMusic(mContext, entryThis);
		}
	    };
	    mTaskExecutor.submit(task);
	}
    }

    public void startDownload(final DownloadEntry2 entry) {
	// Sets state 1 on the entry matching this id and rate; the controller is not told.
	updateStateByBitRate(entry.getMusicId(), 1,
		entry.getRate());
    }

    public void deleteDownloadEntry(final DownloadEntry2 entry) {
	// Removes the entry by id and rate. For agent 1, it deletes the stored record even when no
	// list item matched.
	int pos = findIndexByBitRate(entry.getMusicId(), entry.getRate());
	if (pos != -1) {
	    mDownloadEntries.remove(pos);
	}
	if (isDownloadAgentEntry(entry)) {
	    deleteDownloadRecord(mContext, entry.getMusicId(), entry.getRate());
	}
    }

    /**
     * Unlike onFinished, this fills the progress and sets state 3 only for agent entries, then
     * drops the entry from the list in every case.
     */
    public void finishDownload(long musicId) {
	DownloadEntry2 entry = getEntry(musicId);
	if (entry != null) {
	    if (isDownloadAgentEntry(entry)) {
		updateProgress(entry.getMusicId(), entry.getTotalBytes(),
			entry.getTotalBytes());
		updateState(entry.getMusicId(), 3);
	    }

	    removeEntry(musicId);
	}
    }

    @Override
    public void onProgress(long musicId, long currentBytes, long totalBytes) {
	// The longs are cast to int, so a size above Integer.MAX_VALUE, such as 3,000,000,000, wraps
	// negative and updateProgress skips it.
	updateProgress(musicId, (int) currentBytes, (int) totalBytes);
    }

    @Override
    public void onFinished(long musicId) {
	// Runs after the controller has set the final path. It fills progress to the total, saves the
	// path for agent entries and sets state 3, keeping the entry in the list.
	final DownloadEntry2 downloadEntry = getEntry(musicId);

	if (downloadEntry == null) {
	    DownloadUtils.log("DownloadDataHandler",
		    "onDownloadComplete: not found in download List: musicid = "
			    + musicId);
	    return;
	} else {
	    updateProgress(downloadEntry.getMusicId(),
		    downloadEntry.getTotalBytes(), downloadEntry.getTotalBytes());

	    if (isDownloadAgentEntry(downloadEntry)) {
		updateFilePath(mContext, downloadEntry.getMusicId(),
			downloadEntry.getRate(), downloadEntry.getPath());
	    }

	    updateState(downloadEntry.getMusicId(), 3);

	}
    }
    
    @Override
    public void onPaused(long musicId) {
	// Sets state 2 through the two-argument overload, so the stored error code does not change.
	updateState(musicId, 2);
    }
}
