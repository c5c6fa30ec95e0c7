/*
 * Connects the app's download list to a shared DownloadFacade. Public calls such as addDownload,
 * pauseDownload and resumeDownload first run a one-time setup. That setup checks authorization,
 * fetches the facade, pushes the data handler's thread limit into it and builds one progress
 * listener. The facade reports progress and status through that listener, and each event goes
 * first to the DownloadDataHandler and then to every registered DownloadListener. When a download
 * completes, the controller finds the final file on disk, records its path on the entry and
 * signals completion; for agent-1 entries at bitrate 192 it also looks up the matching 128 file in
 * the media store and deletes it.
 */
package com.lenovo.music.business.download;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.service.MusicMediaScanner;
import com.lenovo.music.entry.DownloadEntry2;
import com.lenovo.music.onlinesource.OnlineSourceManager;
import com.lenovo.music.onlinesource.callback2.TokenCallbacks;
import com.lenovo.music.onlinesource.download.DownloadFacade;
import com.lenovo.music.onlinesource.download.DownloadInfo;
import com.lenovo.music.utils.DownloadUtils;
import com.lenovo.music.utils.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadController{
    /**
     * Set once by initDownloadManager and never reset, so the setup there runs at most once per
     * controller.
     */
    private boolean mIsInitialized = false;
    private Context mContext = null;
    private DownloadFacade mDownloadManager = null;
    /**
     * A single listener instance shared by every music id registered with the facade; it stays
     * null until initDownloadManager runs.
     */
    private DownloadFacade.ProgressListener mDownloadManagerListener = null;
    /**
     * Guards only the setSavePath call; other facade calls are made without it.
     */
    private Object mLock = new Object();

    private DownloadDataHandler mDataHandler = null;
    /**
     * Created lazily on the first addListener call, so every notify loop checks it for null first.
     */
    private List<DownloadListener> mListeners = null;

    /**
     * Replaced with a new handler on each qualifying completion, so the field holds only the most
     * recent one.
     */
    private DeleteQueryHandler mediaQueryHandler;

    public DownloadController(Context context, DownloadDataHandler downloadDataHandler) {
	mContext = context;
	mDataHandler = downloadDataHandler;
	if(mDataHandler != null) {
	    // The back-reference lets the handler push thread-count changes into this controller
	    // through setMaxThreadCount.
	    mDataHandler.setDownloadController(this);
	}
	
    }

    /**
     * add a listener to receive download status notifications
     * 
     * @param listener
     */
    public void addListener(DownloadListener listener) {
	if(mListeners == null) {
	    mListeners = new ArrayList<DownloadListener>();
	}
	// Duplicates are not filtered, so adding the same listener twice delivers every event to it
	// twice.
	mListeners.add(listener);
    }

    /**
     * initiate the download manager, set download listener and validate oauth
     */
    private void initDownloadManager() {
	if (mIsInitialized == false) {
	    // The token request is asynchronous and its result is only logged, so setup continues
	    // without waiting for it.
	    validateOAuth(mContext);
	    if (mDownloadManager == null) {
		mDownloadManager = DownloadFacade.getInstance(mContext);
	    }
	    DownloadUtils.log("DownloadController", "DownloadManager is initiated!");
	    mIsInitialized = true;
	    
	    if (mDownloadManager != null) {
	    	// Goes through DownloadDataHandler.applyMaxThreads and setMaxDownloadingThreadCount
	    	// back to setMaxThreadCount, pushing the handler's stored limit (3 unless changed)
	    	// into the facade; mDataHandler must be non-null here.
	    	mDataHandler.applyMaxThreads(mContext);
	    }
	    
	    // Built here so that addDownload and resumeDownload, which run this method first, always
	    // find a listener to register.
	    initDownloadListener();
	}
	
    }

    /**
     * validate oauth status
     * 
     * @param context
     */
    private void validateOAuth(final Context context) {
	// A new client-credentials request is made only when the current authorization is not valid;
	// otherwise nothing happens.
	if (BaiduSdkUtil.isAuthValid(context) == false) {
	    DownloadUtils.log("DownloadController",
		    "DownloadManager is validateOAuthed!");
	    // request a client credentials token and log its status
	    OnlineSourceManager.getInstance(context).getOAuth(context)
		    .getClientCredentialsTokenAsync(new TokenCallbacks.TokenListener() {
		// implement progressListener
		@Override
		public void onTokenResult(final int status) {
		    DownloadUtils.log("DownloadController",
			    "getClientCredentialsTokenAsync status : " + status);

		}
	    });
	}
    }

    /**
     * initiate download listener to receive notifications about downloading
     * status
     */
    private void initDownloadListener() {
	// initialize the download listener
	if (mDownloadManagerListener == null) {
	    DownloadUtils.log("DownloadController", "initDOwnloadListener!");
	    // Both callbacks come from the facade and are routed to this controller's private
	    // handlers, which fan out to the data handler and the listeners.
	    mDownloadManagerListener = new DownloadFacade.ProgressListener() {
		@Override
		public void onProgressChanged(final long musicId, final long currentBytes,
			final long totalBytes) {
		    // here record the download information
		    onDownloadProgressChanged(musicId, currentBytes, totalBytes);
		}

		@Override
		public void onStatusChanged(final long musicId, final int status) {
		    onDownloadStatusChanged(musicId, status);
		}
	    };
	}
    }

    /**
     * set the max thread count in download manager
     * @param maxDownloadingThreadCnt
     */
    public void setMaxThreadCount(int maxDownloadingThreadCnt) {
	// Precondition: mDownloadManager must already be assigned by initDownloadManager; the call
	// arrives from its applyMaxThreads step or from
	// DownloadDataHandler.setMaxDownloadingThreadCount.
	mDownloadManager.setMaxDownloadingSize(maxDownloadingThreadCnt);
    }
    
    /**
     * configure download save path
     * 
     * @param path
     */
    public void setDownloadPath(final String path) {
	// Makes sure the facade exists before setting the path, so this can be called before any
	// download is added.
	initDownloadManager();
	if (mDownloadManager != null) {
	    // set the root folder
	    synchronized (mLock) {
		mDownloadManager.setSavePath(path);
	    }
	}
    }

    /**
     * Finds the real file for a finished download and returns its path, renaming it on disk when
     * needed. It checks path/fileName.postFix first, then path/fileName.temp, and falls back to
     * filePath when neither exists; extra only tags the log line.
     */
    private String fixDownloadPath(String path, String fileName,
	    String postFix, String filePath) {
	String ret = path + "/" + fileName;
	String extra = "";
	// A null postFix concatenates as the text "null", so the check below treats null and "null"
	// alike; for example, fileName "song" gives "song.null".
	String fullName = ret + '.' + postFix;
	File file = new File(fullName);

	if (file.exists()) {
	    // A final file with no real extension: song.null is renamed to song.mp3 and the .mp3 path
	    // is returned.
	    if (postFix == null || postFix.equals("null")) {
		ret = ret + ".mp3";
		file.renameTo(new File(ret));
		extra = "[null->mp3] ";
	    } else {
		ret = fullName;
	    }
	} else {
	    
	    // There is no final file yet, so the code looks for the in-progress .temp file instead.
	    ret = ret + ".temp";

	    File tempFile = new File(ret);
	    if (tempFile.exists()) {
		if (postFix == null || postFix.equals("null")) {
		    ret = path + "/" + fileName + ".mp3";
		    extra = "[temp(null)->mp3] ";
		} else {
		    // Strips the trailing "temp" but keeps the dot: "/m/song.temp" becomes "/m/song.", and
		    // postFix "flac" then gives "/m/song.flac".
		    int diff = ret.length() - 4;
		    ret = ret.substring(0, diff);
		    ret = ret + postFix;
		    extra = "[temp->" + postFix + "]";
		}
		// ret is returned whatever renameTo reports.
		tempFile.renameTo(new File(ret));
		
	    } else {
		// Neither candidate exists, so the caller's guessed path is kept unchanged.
		ret = filePath;
		extra = "-->";
	    }
	}
	DownloadUtils.log("DownloadController", extra + "fixDownloadPath: path='"
		+ filePath + "', fileName='" + fileName + "', postFix=" + postFix
		+ "', ret=" + ret + ", mDownloadPath=" + path);

	return ret;
    }

    private void onDownloadProgressChanged(final long musicId, final long currentBytes,
	    final long totalBytes) {
	// The percent is used only in the log line. For example, 512 of 2048 bytes gives 25; it stays
	// 0 while the total is 0, which avoids dividing by zero.
	int progress = 0;
	if (totalBytes != 0) {
	    progress = (int) (currentBytes * 100 / totalBytes);
	}
	DownloadUtils.log("DownloadController", "onDownloadProgressChanged: musicId="
		+ musicId + ", currentBytes=" + currentBytes + ", totalBytes= "
		+ totalBytes + ", progress=" + progress);
	// The handler is updated before the outside listeners, so its entry already holds the new byte
	// counts when they are called.
	if(mDataHandler != null) {
	    mDataHandler.onProgress(musicId, currentBytes, totalBytes);
	}
	
	if(mListeners != null) {
	    for(DownloadListener listener : mListeners) {
		listener.onProgress(musicId, currentBytes, totalBytes);
	    }
	}
	
    	// Skipped while the total size is unknown (0). Status 200 calls onDownloadComplete as well, so
    	// completion handling may run more than once for one download.
    	if (totalBytes > 0 && currentBytes >= totalBytes) {
		onDownloadComplete(musicId);
    	} 
    }

    /**
     * Maps the facade status code to a name used only for logging. It then forwards the raw code
     * to the data handler and the listeners as onError, even for success (200).
     */
    private void onDownloadStatusChanged(final long musicId, final int status) {
    	String statusStr = "";
    	switch(status) {
    	case 100:
    	    statusStr="STATUS_BASE_1";
    	    break;
    	case 300:
    	    statusStr="STATUS_BASE_2";
    	    break;
    	case 189:
    	    statusStr="STATUS_UNDOWNLOADED";
    	    break;
    	case 190:
    	    statusStr="STATUS_PENDING";
    	    break;
    	case 192:
    	    statusStr="STATUS_RUNNING";
    	    break;
    	case 400:
    	    statusStr="STATUS_BAD_REQUEST";
    	    break;
    	case 490:
    	    statusStr="STATUS_CANCELED";
    	    break;
    	case 492:
    	    statusStr="STATUS_FILE_ERROR";
    	    break;
    	case 495:
    	    statusStr="STATUS_HTTP_DATA_ERROR";
    	    break;
    	case 496:
    	    statusStr="STATUS_HTTP_EXCEPTION";
    	    break;
    	case 498:
    	    statusStr="STATUS_INSUFFICIENT_SPACE_ERROR";
    	    break;
    	case 200:
    	    statusStr="STATUS_SUCCESS";
    	    // Completion runs before the status is forwarded below, so the entry already has its
    	    // final path when listeners receive onError with 200.
    	    onDownloadComplete(musicId);
    	    break;
    	case 497:
    	    statusStr="STATUS_TOO_MANY_REDIRECTS";
    	    break;
    	case 494:
    	    statusStr="STATUS_UNHANDLED_HTTP_CODE";
    	    break;
    	case 493:
    	    statusStr="STATUS_UNHANDLED_REDIRECT";
    	    break;
    	case 491:
    	    statusStr="STATUS_UNKNOWN_ERROR";
    	    break;
    	case 402:
    	    statusStr="STATUS_NETWORK_NOT_AVAILABLE";
    	    break;
    	case 499:
    	    statusStr="STATUS_DEVICE_NOT_FOUND_ERROR";
    	    break;
    	case 201:
    	    statusStr="STATUS_ALREADY_EXIST";
    	    break;
    	case 193:
    	    statusStr="STATUS_RUNNING_PAUSED";
    	    break;
    	case 210:
    	    statusStr="STATUS_INVALID_OPERATION_PAUSE";
    	    break;
    	case 211:
    	    statusStr="STATUS_INVALID_OPERATION_RESUME";
    	    break;
    	case 500:
    	    statusStr="STATUS_URL_NOT_FOUND";
    	    break;
    	case 406:
    	    statusStr="STATUS_NOT_ACCEPTABLE";
    	    break;
    	case 411:
    	    statusStr="STATUS_LENGTH_REQUIRED";
    	    break;
    	case 412:
    	    statusStr="STATUS_PRECONDITION_FAILED";
    	    break;
    	case 501:
    	    statusStr="STATUS_FOREIGN_IP";
    	    break;
    	case 600:
    	    statusStr="STATUS_SONG_ID_ERR";
    	    break;
    	case 601:
    	    statusStr="STATUS_SONG_COPY_ERR";
    	    break;
        case 602:
            statusStr="STATUS_INVALIDATE_DOWNLOAD_LOSSLESS";
            break;
    	// Codes not listed leave statusStr empty, but they are still forwarded below.
    	default:
    	    break;
    	}
        DownloadUtils.log("DownloadController", "onDownloadStatusChanged, musicId=" + musicId + ", status="
        	+ statusStr + "[" + status + "]");
        if(mDataHandler != null) {
            // DownloadDataHandler.onError is empty, so this call has no effect on the handler;
            // only the listeners can react to the code.
            mDataHandler.onError(musicId, status);
        }
        
        if(mListeners != null) {
            for(DownloadListener item : mListeners) {
        	item.onError(musicId, status);
            }
        }
    }

    /**
     * Uses path as it is when it contains a separator. Otherwise it joins savePath and fileName,
     * adding a separator only when savePath lacks one at the end: "/sdcard/music" and "a.mp3" give
     * "/sdcard/music/a.mp3", and "/sdcard/music/" gives the same.
     */
    private String guessDownloadPath(final String path, final String savePath,
	    final String fileName) {
	String fullPath = null;

	if (path == null || path.indexOf(File.separator) == -1) {
	    String suffix = "";
	    if (savePath != null
		    && !savePath.substring(savePath.length() - 1).equals(
			    File.separator)) {
		suffix = File.separator;
	    }

	    fullPath = savePath + suffix + fileName;

	    DownloadUtils.log("DownloadController", "guessDownloadPath: Fullpath="
		    + path + ", savePath=" + savePath + ", filename=" + fileName);

	} else {
	    fullPath = path;
	    DownloadUtils.log("DownloadController", "guessDownloadPath: Fullpath=" + path);
	}
	return fullPath;
    }

    /**
     * Resolves the final on-disk path for a finished download and announces it. The entry is
     * looked up by music id alone, so when one song has several rates, the first in the list is
     * used. It returns quietly when there is no facade or handler, or when the id has no entry.
     */
    private void onDownloadComplete(final long musicId) {
	if (mDownloadManager != null && mDataHandler != null) {
	    DownloadEntry2 downloadEntry = mDataHandler.getEntry(musicId);
	    if (downloadEntry == null) {
		return;
	    }
		// Asks the facade for the record matching the entry's rate; the trailing 1 matches the
		// value passed in every other facade call here.
		DownloadInfo downloadEntryCheck = mDownloadManager.getDownloadInfo(musicId,
			downloadEntry.getRate(), 1);

		String path = null;

		if (downloadEntryCheck != null) {
		    DownloadUtils.log("DownloadController", "onDownloadComplete: entry="
			    + downloadEntryCheck.toString());

		    String savePath = downloadEntryCheck.getSavePath();
		    String fileName = downloadEntryCheck.getFileName();
		    String postFix = downloadEntryCheck.getPostFix();

		    path = guessDownloadPath(downloadEntryCheck.getDataPath(),
			    savePath, fileName + "." + postFix);

		    // Stored first because fixDownloadPath receives downloadEntry.getPath() as its
		    // fallback when neither the final file nor the .temp file exists.
		    downloadEntry.setPath(path);
		    DownloadUtils.log("DownloadController", "Download folder ="
			    + downloadEntry.getFolderPath());

		    path = fixDownloadPath(downloadEntry.getFolderPath(),
			    downloadEntryCheck.getFileName(),
			    downloadEntryCheck.getPostFix(), downloadEntry.getPath());
		}

		// path stays null when the facade had no record, and then no completion is reported.
		if (path != null) {
		    downloadEntry.setPath(path);
		    
		    // The handler goes first: it saves the path and marks the entry finished (state 3)
		    // before any listener hears of it.
		    mDataHandler.onFinished(musicId);
		    
		    if(mListeners != null) {
			for(DownloadListener listener : mListeners) {
			    listener.onFinished(musicId);
			}
		    }
		    
            // a 192 download replaces the 128 file of the same song
            if ((downloadEntry.getAgentId() == 1)
                    && (downloadEntryCheck.getBitrate() != null)
                    && (downloadEntryCheck.getBitrate().equals("192"))) {
                // Every "192" in the path becomes "128", so "/m/song_192.mp3" becomes
                // "/m/song_128.mp3"; the query matches a media-store row with exactly that data
                // path.
                String mPath = path.replaceAll("192", "128");
                mediaQueryHandler = new DeleteQueryHandler(
                        mContext.getContentResolver());
                // Runs asynchronously, with token and cookie unused;
                // DeleteQueryHandler.onQueryComplete receives the result.
                mediaQueryHandler
                        .startQuery(
                                0,
                                null,
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                                        MediaStore.Audio.Media.DATA },
                                MediaStore.Audio.Media.DATA + "=?",
                                new String[] { mPath }, null);
            }
            
		}
	}
    }

    /**
     * add a download item to downing manager
     * 
     * @param entry
     */
    public void addDownload(DownloadEntry2 entry) {
	// Order matters: initialize, register the shared listener for this id, point the facade at the
	// entry's folder, then start the download.
	initDownloadManager();

	DownloadUtils.log("DownloadController", "addDownload: musicId="
		+ entry.getMusicId() + ", bitRate=" + entry.getRate() + ", path="
		+ entry.getPath());
	if (mDownloadManagerListener != null) {
	    mDownloadManager.addDownloadListener(entry.getMusicId(),
		    mDownloadManagerListener);
	}
	setDownloadPath(entry.getFolderPath());
	mDownloadManager.addDownload(entry.getMusicId(), entry.getRate(), 1);

    }

    /**
     * remove a download item from downloading manager
     * 
     * @param entry
     */
    public void deleteDownload(final DownloadEntry2 entry) {
	initDownloadManager();

	DownloadUtils.log("DownloadController", "deleteDownload: musicId="
		+ entry.getMusicId() + ", bitRate=" + entry.getRate());

	// Only the facade is told; the entry stays in the data handler and no listener is notified.
	mDownloadManager.deleteDownload(entry.getMusicId(), entry.getRate(), 1);
    }

    /**
     * pause a download item from downloading manager
     * 
     * @param entry
     */
    public void pauseDownload(final DownloadEntry2 entry) {
	initDownloadManager();

	DownloadUtils.log("DownloadController", "pauseDownload: musicId="
		+ entry.getMusicId() + ", bitRate=" + entry.getRate());

	// After the facade pauses, the handler sets state 2 and each listener receives onPaused.
	mDownloadManager.pauseDownload(entry.getMusicId(), entry.getRate(), 1);

	if(mDataHandler != null) {
	    mDataHandler.onPaused(entry.getMusicId());
	}
	    
	if(mListeners != null) {
	    for(DownloadListener item : mListeners) {
		item.onPaused(entry.getMusicId());
	    }
	}
    }

    /**
     * pause all downloading items (state 1)
     * 
     * @return
     */
    public int pauseAllDownloads() {
	// Counts the entries paused; DownloadErrorHandler treats a count of 0 as a reason to skip its
	// toast and broadcast.
	int ret = 0;
	for (int i = 0; i < mDataHandler.getEntryCount(); i++) {
	    DownloadEntry2 entry = mDataHandler.getEntryAt(i);
	    // pauseDownload changes the state to 2 but removes no entries, so the indexes stay valid
	    // during this loop.
	    if(entry.getState() == 1) {
		pauseDownload(entry);
		ret ++;
	    }
	}
	
	return ret;
    }

    /**
     * resume a download item
     * 
     * @param entry
     */
    public void resumeDownload(final DownloadEntry2 entry) {
	// Initialization runs even when entry is null, and nothing else happens in that case.
	initDownloadManager();

	if (entry != null) {
	    String bitRate = entry.getRate();
	    long musicId = entry.getMusicId();
	    DownloadUtils.log("DownloadController", "resumeDownload: musicId="
		    + musicId + ", bitRate=" + bitRate);
	    
	    // State 5 entries are added again, with the listener re-registered, instead of being
	    // resumed; all other states use the facade's resume.
	    if(entry.getState() == 5) {
		if (mDownloadManagerListener != null) {
		    mDownloadManager.addDownloadListener(musicId,
			    mDownloadManagerListener);
		}
		// this will retry error downloads 
		mDownloadManager.addDownload(musicId, bitRate, 1);
	    } else {
		mDownloadManager.resumeDownload(musicId, bitRate, 1);
	    }    
	}
    }

    /**
     * Receives the result of the 128-file query made in onDownloadComplete and deletes that file.
     */
    class DeleteQueryHandler extends AsyncQueryHandler {
        public DeleteQueryHandler(ContentResolver cr) {
            super(cr);
        }

     

        @Override
        protected void onQueryComplete(int token, Object cookie,
                Cursor useless) {
          Cursor cursor = useless;
            // Only the first matching row is handled; a null or empty cursor is just logged.
            if ((cursor != null) && cursor.moveToFirst()) {
                // delete the file found in the media database
                String name = cursor.getString(2);
                Log.i("DownloadController", "delete name ="+name);
                File file = new File(name);
                // A SecurityException from delete is caught and ignored, which leaves the file in
                // place with nothing logged.
                try {
                    if (!file.delete()) {
                        LogHelper.error("DownloadController", "Failed to delete file "
                                + name);
                    } else {
                        // After a successful delete, media observers are notified and the path is
                        // rescanned, so the media database can drop the row.
                        mContext.getContentResolver().notifyChange(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
                        MusicMediaScanner  mMediaScanner = new MusicMediaScanner(mContext,
                                null);
                        if (mMediaScanner != null)
                            mMediaScanner.scanFile(name);
                    }
                } catch (SecurityException ex) {
                }

            } else {
                Log.w("DownloadController", "empty cursor");
            }
            // The cursor is closed on every path, including when it is empty.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
