/*
 * Turns download failures and system events into state changes, user hints and a broadcast. The
 * constructor registers receivers for connectivity changes and media mount events, and release
 * must be called to unregister them. Losing the network or unmounting storage pauses every
 * download in state 1. handleDownloadStatus maps facade status codes to an error type and code for
 * handleError. handleError updates the data handler and the controller; when at least one download
 * was paused, it also shows a hint toast and sends a DOWNLOAD_ERROR broadcast.
 */
package com.lenovo.music.business.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.lenovo.music.R;
import com.lenovo.music.entry.DownloadEntry2;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.DownloadUtils;
import com.lenovo.music.utils.MusicUtils;

public class DownloadErrorHandler {
    private Context context = null;
    private BroadcastReceiver sdcardReceiver = null;
    private BroadcastReceiver networkReceiver = null;
    private DownloadController downloadController = null;
    private DownloadDataHandler downloadDataHandler = null;

    public DownloadErrorHandler(Context context,
	    DownloadController downloadController, DownloadDataHandler dataHandler) {
	this.context = context;
	this.downloadController = downloadController;
	this.downloadDataHandler = dataHandler;
	init();
    }

    private void init() {
	registerReceivers();
    }

    /**
     * A second call does nothing, because each receiver field is nulled after it is unregistered.
     */
    public void release() {
	unregisterReceivers();
    }

    private void registerReceivers() {
	// register network status change
	networkReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
	        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
	        	 // Checks this handler's context, not the receiver's argument; regaining the
	        	 // connection only logs and resumes nothing.
	        	 if(!MusicUtils.isNetworkAvailable(DownloadErrorHandler.this.context)){
	        		 DownloadUtils.log("DownloadErrorHandler", "Network is now Unavailable!");
	        		 // -1 stands for no single song; type 1 with code 6 pauses every entry in
	        		 // state 1.
	        		 handleError(-1, 1, 6);
	        	 } else {
	        		 DownloadUtils.log("DownloadErrorHandler", "Network is now Available!");
	        	 }
	        }
	        
	    }
	};

	IntentFilter networkIntentFilter = new IntentFilter();
	networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

	context.registerReceiver(networkReceiver, networkIntentFilter);

	// register mount/unmount intent
	sdcardReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String stateThis = Environment.getExternalStorageState();
		if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
		    DownloadUtils.log("DownloadErrorHandler",
			    "sdcard is now UNMOUNTED, status=" + stateThis);
		    // An unmount uses code 7, while mount and eject only log.
		    handleError(-1, 1, 7);
		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
		    DownloadUtils.log("DownloadErrorHandler",
			    "sdcard is now MOUNTED, status=" + stateThis);
		} else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
		    DownloadUtils.log("DownloadErrorHandler",
			    "sdcard is now EJECT, status=" + stateThis);

		}

	    }
	};

	IntentFilter sdcardIntentFilter = new IntentFilter();
	sdcardIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
	sdcardIntentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
	sdcardIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
	// Media intents carry a file URI, so the filter would not match them without this scheme.
	sdcardIntentFilter.addDataScheme("file");

	context.registerReceiver(sdcardReceiver, sdcardIntentFilter);
    }

    private void unregisterReceivers() {
	if (sdcardReceiver != null) {
	    context.unregisterReceiver(sdcardReceiver);
	    sdcardReceiver = null;
	}
	if (networkReceiver != null) {
	    context.unregisterReceiver(networkReceiver);
	    networkReceiver = null;
	}
    }

    /**
     * Maps facade codes: 201 finishes the entry and 601 sets state 7. Codes 495, 498 and 499 pause
     * the single download with a network, space or storage hint; all other codes are ignored.
     */
    public void handleDownloadStatus(final long musicId, final int status) {
	// notify error
	switch (status) {
	case 201:
	    handleError(musicId, 3, 1);
	    break;
	case 495:
	    handleError(musicId, 2, 2);
	    break;
	case 498:
	    handleError(musicId, 2, 3);
	    break;
	case 499:
	    handleError(musicId, 2, 5);
	    break;
	case 601:
	    handleError(musicId, 3, 4);
	    break;
	default:
	    break;
	}
    }

    /**
     * Receivers read the extras music_id (long), err_type and err_code (int).
     */
    public void broadcastError(long musicId, int errType, int errCode) {
	Intent intent = new Intent(
		"com.lenovo.music.DownloadService.DOWNLOAD_ERROR");
	intent.putExtra("music_id", musicId);
	intent.putExtra("err_type", errType);
	intent.putExtra("err_code", errCode);
	context.sendBroadcast(intent);
    }

    public void handleError(final long musicId, final int errType, final int errCode) {
	DownloadUtils.log("DownloadErrorHandler", "onError: musicId=" + musicId
		+ ", errorType=" + errType + ", errorCode=" + errCode);
	// -1 means no hint; only the codes listed in the switches below produce one.
	int errHintStringId = -1;
	int updateObjCnt = 0;
	// errType 3: task level, 2: a single download, 1: all running downloads
	if (errType == 3) {
	    // Type 3 never sets updateObjCnt, so it shows no toast and sends no broadcast.
	    switch (errCode) {
	    case 1:
		downloadDataHandler.finishDownload(musicId);
		break;
	    case 4:
		downloadDataHandler.updateState(musicId, 7, errCode);
		break;
	    default:
		break;
	    }
	} else if (errType == 2) {
	    switch (errCode) {
	    case 2:
	    case 6: {
		errHintStringId = R.string.download_error_network_unavailable;
	    }
		break;
	    case 3: {
		errHintStringId = R.string.download_error_space_insufficient;
	    }
		break;
	    case 5:
	    case 7: {
		errHintStringId = R.string.download_error_sdcard_unavailable;
	    }
		break;
	    default:
		break;
	    }
	    // Pauses this one entry through the controller (state 2), then overwrites that with state
	    // 6 and the code. updateObjCnt is fixed at 1, so a broadcast always follows.
	    DownloadEntry2 entry = downloadDataHandler.getEntry(musicId);
	    downloadController.pauseDownload(entry);
	    updateObjCnt = 1;
	    downloadDataHandler.updateState(musicId, 6, errCode);

	} else if (errType == 1) {
	    switch (errCode) {
	    case 6: {
		errHintStringId = R.string.download_error_network_unavailable;
	    }
		break;
	    case 7: {
		errHintStringId = R.string.download_error_sdcard_unavailable;
	    }
		break;
	    default:
		break;
	    }

	    // The returned count decides whether the hint and broadcast below happen.
	    updateObjCnt = downloadController.pauseAllDownloads();
	    downloadDataHandler.updateAllState(6, errCode);
	}

	// Nothing is shown or broadcast when no download was affected, for example a network loss
	// while no entry is in state 1.
	if (updateObjCnt > 0) {
	    if (errHintStringId != -1) {
		ToastUtils.show(context, errHintStringId);
	    }
	    broadcastError(musicId, errType, errCode);
	}
    }
}
