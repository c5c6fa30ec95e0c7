/*
 * Tracks which storage volumes are mounted and keeps the first two as the internal and external
 * card paths plus a storage root, all in static fields shared by every caller. initSystem fills
 * these once, using reflection on StorageManager's getVolumePaths and getVolumeState, and then
 * registers a media broadcast receiver. On a mount, unmount or eject broadcast the receiver forces
 * initSystem to run again and then passes an event code to each registered FsEventListener. The
 * internal and external path checks compare against the cached values, so they give false until
 * initSystem has found a mounted volume.
 */
package com.lenovo.music.ui.phone.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.lenovo.music.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SdCardSystem {
	
	/**
	 * Starts as "/storage" so isStorageRoot and getPathLabel work before initSystem; it is later
	 * replaced by the first path segment of the internal volume.
	 */
	private static String storageRoot = "/storage";
	
	private static String internalSdCardPath = null;
	
	private static String externalSdCardPath = null;
	
	/**
	 * Guards initSystem so the volume scan and receiver registration happen once, until
	 * initSystem(context, true) clears it.
	 */
	private static boolean initialized = false;
	
	/**
	 * Stays true once set, so refreshes triggered by the receiver do not register it a second
	 * time.
	 */
	private static boolean receiverRegistered = false;
	
	/**
	 * Created lazily by registerObserver and iterated by the receiver on each handled media
	 * broadcast.
	 */
	private static List<FsEventListener> observers = null;
	
	/**
	 * Built on first registration and reused afterwards.
	 */
	private static BroadcastReceiver mediaReceiver = null;
	

	
	/**
	 * 初始化文件系统模块，并注册SD卡状态广播
	 */
	public static void initSystem(Context context) {
		if (!initialized) {
			initialized = true;
			List<String> mountedPaths = getMountedPaths(context);
			int mountedCnt = mountedPaths.size();
			if (mountedCnt > 0) {
				// The order returned by getVolumePaths decides which volume counts as internal and
				// which as external. The internal path from an earlier run stays when no volume
				// is mounted now; the external path is cleared when fewer than two are mounted.
				internalSdCardPath = mountedPaths.get(0);
				// The root is everything before the second separator, e.g. "/storage/emulated/0":
				// indexOf("/", 1) is 8, so substring(0, 8) gives "/storage".
				storageRoot = internalSdCardPath.substring(0, internalSdCardPath.indexOf(File.separator, 1));
				FileSystemManager.log(null, "SDCardSystem.initSystem: InternalSDCard=" + internalSdCardPath + ", Root=" + storageRoot);
			}
			if (mountedCnt > 1) {
				externalSdCardPath = mountedPaths.get(1);
				FileSystemManager.log(null, "SDCardSystem.initSystem: ExternalSDCard=" + externalSdCardPath);
			} else {
				externalSdCardPath = null;
			}
			// registerReceiver does nothing after its first successful registration, so calling it
			// on every refresh is harmless.
			registerReceiver(context);
			FileSystemManager.log(null, "SDCardSystem.initSystem: mountedPaths.size=" + mountedCnt);
		}
	}
	
	/**
	 * 初始化方法，init为true时强制重新初始化<br>
	 * 说明：SD卡状态改变后，由广播接收调用以刷新系统
	 */
	public static void initSystem(Context context, boolean init) {
		// The receiver passes true after each media change so the cached paths are scanned again.
		if (init) {
			initialized = false;
		}
		initSystem(context);
	}
	
	/**
	 * Calls StorageManager.getVolumeState by reflection; any of the caught reflection errors is
	 * printed and null is returned, which getMountedPaths treats as not mounted.
	 */
	public static String getVolumeState(Context context, String path){
		String volumeState	= null;
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		try {
			Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
			volumeState = (String)getVolumeState.invoke(sm, path);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}
		FileSystemManager.log(null, "SDCardSystem.getVolumeState: volumeState=" + (volumeState == null ? "null" : volumeState));
		return volumeState;
	}

	public static String getStorageRoot() {
		return storageRoot;
	}

	public static String getExternalSdCardPath() {
		return externalSdCardPath;
	}

	public static String getInternalSdCardPath() {
		return internalSdCardPath;
	}
	
	/**
	 * A prefix match, so any file under the internal volume counts, not only its root; false while
	 * the internal path is unknown.
	 */
	public static boolean isInternalSdCardPath(String path) {
		String internalSdCardPath = SdCardSystem.getInternalSdCardPath();
		return (path != null && internalSdCardPath != null) && path.startsWith(internalSdCardPath);
	}
	
	public static boolean isExternalSdCardPath(String path) {
		String externalSdCardPath = SdCardSystem.getExternalSdCardPath();
		return (path != null && externalSdCardPath != null) && path.startsWith(externalSdCardPath);
	}
	
	public static boolean isSamePath(String path1, String path2) {
		// True only when both are non-null and equal, so two nulls compare as different and an
		// unset volume root never matches.
		return (path1 != null && path2 != null) && (path1.length() == path2.length()) && path1.equals(path2);
	}
	
	public static boolean isInternalSdCardRoot(String path) {
		String internalSdCardPath = SdCardSystem.getInternalSdCardPath();
		return SdCardSystem.isSamePath(path, internalSdCardPath);
	}
	
	public static boolean isExternalSdCardRoot(String path) {
		String externalSdCardPath = SdCardSystem.getExternalSdCardPath();
		return SdCardSystem.isSamePath(path, externalSdCardPath);
	}
	
	public static boolean isStorageRoot(String path) {
		String storageRoot = SdCardSystem.getStorageRoot();
		return SdCardSystem.isSamePath(path, storageRoot);
	}
	
	/**
	 * Volume roots keep everything after the storage root and its separator, other paths keep only
	 * the last segment. With root "/storage", the internal root "/storage/emulated/0" gives
	 * "emulated/0" rather than "0"; null or a path without a separator gives "".
	 */
	public static String getRelativeName(String path) {
		String relativeName = "";
		if (path == null) return relativeName;
		if (isInternalSdCardRoot(path) || isExternalSdCardRoot(path)) {
			relativeName = path.substring(getStorageRoot().length() + 1, path.length());
		} else {
			int pos = path.lastIndexOf(File.separator);
			if (pos >= 0) relativeName = path.substring(pos + 1, path.length());
		}
		return relativeName;
	}
	
	/**
	 * Checks the storage root first, then each volume root, mapping each to a string resource; any
	 * other path falls back to getRelativeName. Null is returned only for a null context.
	 */
	public static String getPathLabel(Context context, String path) { 
		if (context == null) return null;
		if (isStorageRoot(path)) {
			return context.getString(R.string.storage_root);
		} else if (isInternalSdCardRoot(path)) {
			return context.getString(R.string.storage_internal_sdcard);
		} else if (isExternalSdCardRoot(path)) {
			return context.getString(R.string.storage_external_sdcard);
		} else {
			return getRelativeName(path);
		}
	}
	
	/**
	 * Keeps the paths in the order getVolumePaths reports them and only those whose state equals
	 * MEDIA_MOUNTED; initSystem relies on that order. If reflection fails the list is empty.
	 */
	public static List<String> getMountedPaths(Context context) {
		List<String> mountedPaths = new ArrayList<String>();
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		String[] paths = null;
		try {
			Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
			paths = (String[]) getVolumePaths.invoke(sm);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}
		if (paths != null) {
			// Collects every path with its state for a single log line, mounted or not.
			String pathinfo = "";
			for (String path : paths) {
				String volumeState = getVolumeState(context, path);
				pathinfo += path + "[" + volumeState + "], ";
				if (volumeState != null && volumeState.equals(android.os.Environment.MEDIA_MOUNTED)) {
					mountedPaths.add(path);
				}
			}
			FileSystemManager.log(null, "SDCardSystem.getMountedPaths: paths=" + pathinfo);
		} else {
			FileSystemManager.log(null, "SDCardSystem.getMountedPaths: paths=null");
		}
		return mountedPaths;
	}
	
	/**
	 * The same scan as getMountedPaths, but it returns display names through getRelativeName;
	 * because that reads the cached volume roots, names differ depending on whether initSystem has
	 * already run.
	 */
	public static List<String> getMountedPointNames(Context context) {
		List<String> mountedPoints = new ArrayList<String>();
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		String[] paths = null;
		try {
			Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
			paths = (String[]) getVolumePaths.invoke(sm);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}
		if (paths != null) {
			String pathinfo = "";
			for (String path : paths) {
				String volumeState = getVolumeState(context, path);
				pathinfo += path + "[" + volumeState + "], ";
				if (volumeState != null && volumeState.equals(android.os.Environment.MEDIA_MOUNTED)) {
					mountedPoints.add(getRelativeName(path));
				}
			}
			FileSystemManager.log(null, "SDCardSystem.listMountedPoints: paths=" + pathinfo);
		} else {
			FileSystemManager.log(null, "SDCardSystem.listMountedPoints: paths=null");
		}
		return mountedPoints;
	}
	
	/**
	 * Duplicates are not checked, so a listener added twice is notified twice per event.
	 */
	public static void registerObserver(FsEventListener listener) {
		if (observers == null) observers = new ArrayList<FsEventListener>();
		observers.add(listener);
	}
	
	public static void unregisterObserver(FsEventListener listener) {
		// ArrayList.remove drops only the first matching entry; before any registration this does
		// nothing.
		if (observers != null) observers.remove(listener);
	}
	
	public static void registerReceiver(Context context) {
		// A null context skips registration without setting the flag, so a later call with a
		// context can still register.
		if (context != null && receiverRegistered == false) {
			receiverRegistered = true;
			FileSystemManager.log(null, "registerReceiver:registerReceivered");
			if (mediaReceiver == null) {
				mediaReceiver = new BroadcastReceiver() {
					
					@Override
					public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();
						// The state is read only for the log line; the decision below uses the
						// action alone.
						String status = android.os.Environment.getExternalStorageState();
						FileSystemManager.log(null, "onReceive: action=" + action + ", status = " + status);
						// Each handled action refreshes the cached paths before notifying, so
						// listeners already see the new values. Codes are 1 for unmounted, 2 for
						// mounted and 4 for eject; other actions are ignored.
						if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
							SdCardSystem.initSystem(context, true);
							notifyObservers(1, null);
						} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
							SdCardSystem.initSystem(context, true);
							notifyObservers(2, null);
						} else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
							SdCardSystem.initSystem(context, true);
							notifyObservers(4, null);
						}				
					}
					
					// Passes the event code and object to each listener in registration order;
					// nothing happens when none are registered.
					public void notifyObservers(int event, Object object) {
						if (observers != null && !observers.isEmpty()) {
							for (FsEventListener observer : observers) {
								observer.onFsEvent(event, object);
							}
						}						
					}
				};
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_EJECT);
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			// Media broadcasts carry a file: data URI, and a filter without a matching data scheme
			// would not receive them.
			filter.addDataScheme("file");
			context.registerReceiver(mediaReceiver, filter);
		}
	}


}
