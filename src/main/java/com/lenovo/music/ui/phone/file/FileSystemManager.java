/*
 * Process-wide holder of the folder being browsed, shared by the folder list and the path bar.
 * Navigation goes through setCurPath, which replaces a missing folder with its nearest existing
 * ancestor. Every registered observer then gets the old path, the new path and a state code: 0 for
 * a path that existed, 1 for a fallback, 2 for a reset to the storage root after a storage event.
 * Observers run synchronously on the caller's thread, and updatePath calls them while holding the
 * manager's lock. A change is only reported when the path differs, except from refreshPath.
 */
package com.lenovo.music.ui.phone.file;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSystemManager implements FsEventListener {

	private static FileSystemManager instance = null;
	
	/**
	 * Starts empty so the first real path always differs and gets stored.
	 */
	private volatile String currentPath = "";
	private List<FsStateObserver> observers = null;
	private FileOperations fileOps = null;
	
	private FileSystemManager() {
		observers = new ArrayList<FsStateObserver>();
		fileOps = new FileOperations();
		// Runs before any observer can register, so the initial root path is set without notifying
		// anyone.
		reloadPath();
		SdCardSystem.registerObserver(this);
	}
	
	public static FileSystemManager getInstance() {
		synchronized (FileSystemManager.class) {
			if (instance == null) {
				instance = new FileSystemManager();
			}
		}
		return instance;
	}
	
	@Override
	protected void finalize() throws Throwable {
		SdCardSystem.unregisterObserver(this);
		super.finalize();
	}
	
	public static void log(String tag, String message) {
		Log.i("MUsicFileManager", message);
	}
	
	public synchronized String getCurrentPath() {
		return currentPath;
	}
	
	public void setCurPath(String path) {
		log("FSManager", "setCurPath: curPath=" + path);
		// A null path is ignored.
		if (path != null) {
			if (new File(path).exists()) {
				// state 0: path exists
				updatePath(path, 0);
			} else {
				path = resolveExistingPath(path);
				
				// state 1: path missing, fell back to an existing parent
				updatePath(path, 1);
			}
		}
	}
	
	private synchronized void updatePath(String newPath, int state) {
		// Setting the same path again notifies nobody.
		if (!currentPath.equals(newPath)) {
			String oldPath = currentPath;
			currentPath = newPath;
			notifyObservers(state, oldPath, currentPath);
		}
	}
	
	private String resolveExistingPath(String path) {
		if (path == null) {
			return null;
		}
		
		File file = new File(path);
		if (!file.exists()) {
			// Each pass drops the last segment, e.g. /a/b/c, then /a/b, then /a. A path with no
			// separator past index 0 maps to the storage root, and a missing storage root (no volume
			// mounted) to "/".
			while(!file.exists()) {
				path = getParentPath(path);
				file = new File(path);
			}
		}
		
		return path;
	}
	
	public void reloadPath() {
		setCurPath(getRootPath());
	}
	
	public void refreshPath() {
		String curPath = getCurrentPath();
		File file = new File(curPath);
		if (!file.exists()) {
			String path = resolveExistingPath(curPath);
			updatePath(path, 1);
		} else {
			// Notifies with state 0 even though the path is unchanged, so observers reload the
			// same folder.
			notifyObservers(0, currentPath, currentPath);
		}
	}
	
	private String getRootPath() {
		return SdCardSystem.getStorageRoot();
	}
	
	private String getParentPath(String path) {
		if (path == null) {
			return null;
		}
		
		int lastPos = path.lastIndexOf(File.separator);
		if (lastPos <= 0) {
			return path.equals(getRootPath()) ? File.separator : getRootPath();
		} else {
			return path.substring(0, lastPos);
		}
	}
	
	public void registerObserver(FsStateObserver observer) {
		if (observer != null && observers != null) {
			synchronized (observers) {
				observers.add(observer);
			}
			log("FSManager", "registerObserver: size = " + observers.size());
		}
	}
	
	public void unregisterObserver(FsStateObserver observer) {
		if (observer != null && observers != null) {
			synchronized (observers) {
				observers.remove(observer);
			}
			log("FSManager", "unregisterObserver: size = " + observers.size());
		}
	}
	
	private void notifyObservers(int state, String oldPath, String newPath) {
		if (observers != null) {
			log("FSManager", "notify: state=" + state 
					+ ", " + oldPath 
					+ " --> " + newPath);
			// Observers run in registration order, each on the thread that changed the path.
			for (FsStateObserver observer : observers) {
				observer.onStateChanged(state, oldPath, newPath);
			}
		}
	}
	
	public List<String> listFolders(String path) {
		return fileOps != null ? fileOps.listFolders(path) : null;
	}
	
	public List<String> getFolderList(Context context) {
		// At the storage root the list shows mount point names instead of the root directory's
		// entries.
		if(SdCardSystem.isStorageRoot(getCurrentPath())){
			return SdCardSystem.getMountedPointNames(context);
		}else{
			return listFolders(getCurrentPath());
		}
	}
	
	public int createFolder(String path) {
		// 136 is the same failure code FileOperations returns.
		return fileOps != null ? fileOps.createFolder(path) : 
			136;
	}

	@Override
	public void onFsEvent(int eventId, Object eventData) {
		if (eventId == 4) {
			// state 2: storage changed, jump back to the root
			updatePath(getRootPath(), 2);
			// The refresh sends state 0 if the root exists, which enables the folder list again,
			// or falls back to an ancestor with state 1.
			refreshPath();
		} else if (eventId == 1) {
			// Event 1 is handled the same way as event 4.
			updatePath(getRootPath(), 2);
			refreshPath();
		} else if (eventId == 2) {
			// Event 2 moves to the root with state 0 or 1 instead of 2, so the list is not
			// disabled; other event ids are ignored.
			setCurPath(getRootPath());
			refreshPath();
		}
	}
}
