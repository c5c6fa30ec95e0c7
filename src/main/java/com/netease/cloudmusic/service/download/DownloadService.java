/*
 * Turns start intents into DownloadTask objects and puts them on taskQueue, from a background
 * DownloadThread started in onCreate and given the service itself. Callers use the static helpers,
 * which set an "action_type" int and pass the payload one of two ways: as a serializable
 * "download_object" extra, or in a static list field for types 7, 9, 13 and 16. onStartCommand
 * switches on that type, wraps the payload and clears any static list it used. onDestroy
 * interrupts the thread and tells the download manager. Binding is not supported.
 */
package com.netease.cloudmusic.service.download;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lenovo.music.R;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.meta.MV;
import com.netease.cloudmusic.meta.MusicInfo;
import com.netease.cloudmusic.meta.Program;
import com.netease.cloudmusic.meta.virtual.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadService extends Service {
	/**
	 * Created with no bound, so its capacity is Integer.MAX_VALUE and put never waits for space.
	 * It only throws InterruptedException if the calling thread is interrupted. Package-private,
	 * so other classes in this package can reach it.
	 */
	LinkedBlockingQueue<DownloadTask> taskQueue = new LinkedBlockingQueue<DownloadTask>();
	private DownloadThread downloadThread;
	// Lists are handed over to the service through static fields instead of intent extras
	private static ArrayList<MusicInfo> queuedMusicInfos;
	/**
	 * Each static list is set by its static helper and read by the matching type in
	 * onStartCommand, which nulls it after queueing. A repeated intent with no new list assigned
	 * queues nothing.
	 */
	private static ArrayList<Serializable> queuedSongs;
	private static ArrayList<Serializable> queuedPrograms;
	private static ArrayList<Serializable> queuedTracks;
	DownloadManager downloadManager;
	/**
	 * Reset to false by every start command that has a non-null intent. Volatile, so a write on
	 * one thread is seen by reads on other threads.
	 */
	volatile boolean stopped;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only use startService, through the static helpers
		// below.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept so onDestroy can call onServiceDestroyed on the same instance.
		downloadManager = NeteaseMusicApplication.getInstance().getDownloadService();
		ThreadGroup threadGroup = new ThreadGroup("downloadService thread group");
		// Made once per service instance, so repeated start commands share one thread.
		downloadThread = new DownloadThread(this, threadGroup);
		downloadThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass result is returned unchanged on every path below.
        int ret = super.onStartCommand(intent, flags, startId);
        // The system can pass a null intent when it restarts a sticky service; no task is queued
        // then.
        if(intent == null){
            return ret;
        }
        stopped = false;
        // The default of -1 matches no branch and ends in the "Invalid type" log. An intent sent
        // without going through the helpers does the same.
        int type = intent.getIntExtra("action_type", -1);
        if (type == 1) {
            MusicInfo musicInfo = (MusicInfo) intent.getSerializableExtra("download_object");
            try {
                // For example, downloadMusic(ctx, info) sends type 1 with info as the extra, and
                // this line queues DownloadTask(this, 1, info).
                taskQueue.put(new DownloadTask(this, 1, musicInfo));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (type == 13) {
            try {
                if (queuedMusicInfos != null) {
                    taskQueue.put(new DownloadTask(this, 13, queuedMusicInfos));
                    queuedMusicInfos = null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (type == 3) {
            HashSet<Long> songIds = (HashSet<Long>) intent.getSerializableExtra("download_object");
            // Only type 3 drops a null or empty set. Types 5, 8 and 15 queue their extra even when
            // it is null.
            if (songIds != null && songIds.size() >= 1) {
                try {
                    taskQueue.put(new DownloadTask(this, 3, songIds));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else if (type == 4) {
            Program program = (Program) intent.getSerializableExtra("download_object");
            try {
                taskQueue.put(new DownloadTask(this, 4, program));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (type == 5) {
            HashSet<Long> songIds = (HashSet<Long>) intent.getSerializableExtra("download_object");
            try {
                taskQueue.put(new DownloadTask(this, 5, songIds));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (type == 14) {
            MV mv = (MV) intent.getSerializableExtra("download_object");
            try {
                taskQueue.put(new DownloadTask(this, 14, mv));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (type == 15) {
            HashSet<Long> ids = (HashSet<Long>) intent.getSerializableExtra("download_object");
            try {
                taskQueue.put(new DownloadTask(this, 15, ids));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (type == 6) {
            try {
                // Types 6, 11, 12 and 17 carry no payload and pass null to DownloadTask. They are
                // sent by resumeAll, pauseDownloads, cancelAllDownloads and retryFailedDownloads.
                taskQueue.put(new DownloadTask(this, 6, null));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (type == 7) {
            try {
                if (queuedSongs != null) {
                    taskQueue.put(new DownloadTask(this, 7, queuedSongs));
                    queuedSongs = null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (type == 8) {
            HashSet<Identifier> identifiers = (HashSet<Identifier>) intent.getSerializableExtra("download_object");
            try {
                taskQueue.put(new DownloadTask(this, 8, identifiers));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (type == 9) {
            try {
                if (queuedPrograms != null) {
                    taskQueue.put(new DownloadTask(this, 9, queuedPrograms));
                    queuedPrograms = null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (type == 11) {
            try {
                taskQueue.put(new DownloadTask(this, 11, null));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (type == 12) {
            try {
                taskQueue.put(new DownloadTask(this, 12, null));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (type == 16) {
            try {
                if (queuedTracks != null) {
                    taskQueue.put(new DownloadTask(this, 16, queuedTracks));
                    queuedTracks = null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (type == 17) {
            try {
                taskQueue.put(new DownloadTask(this, 17, null));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("DownloadService", "Invalid type");
        }
		return ret;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupting is the only signal this class sends to the thread when the service ends.
		if (downloadThread != null)
			downloadThread.interrupt();
		if (downloadManager != null)
			downloadManager.onServiceDestroyed();
	}

	public static void downloadMusic(Context context, MusicInfo musicInfo) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("download_object", musicInfo);
		intent.putExtra("action_type", 1);
		context.startService(intent);
	}

    public static void downloadMusicList(Context context, ArrayList<MusicInfo> musicInfos) {
        // A null or empty list shows a toast and returns before the service is started, so no type
        // 13 intent is sent.
        if (musicInfos == null || musicInfos.size() == 0) {
            ToastUtils.show(context, R.string.noMusicToDownload);
            return;
        }
        if (context == null) {
            // When context is null, the application instance starts the service instead.
            context = NeteaseMusicApplication.getInstance();
        }
		Intent intent = new Intent(context, DownloadService.class);
		// The list travels through the static field, not the intent, and it must be set before
		// startService so onStartCommand finds it.
		queuedMusicInfos = musicInfos;
		intent.putExtra("action_type", 13);
		context.startService(intent);
	}

	public static void downloadSongIds(Context context, HashSet<Long> songIds) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("download_object", songIds);
		intent.putExtra("action_type", 3);
		context.startService(intent);
	}

    public static void downloadProgram(Context context, Program program) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("download_object", program);
        intent.putExtra("action_type", 4);
        context.startService(intent);
    }

	public static void downloadAlbumSongs(Context context, HashSet<Long> programIdSet) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("download_object", programIdSet);
		intent.putExtra("action_type", 5);
		context.startService(intent);
	}

    public static void downloadMv(Context context, MV mv) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("download_object", mv);
        intent.putExtra("action_type", 14);
        context.startService(intent);
    }

    public static void downloadIdBatch(Context context, HashSet<Long> ids) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("download_object", ids);
        intent.putExtra("action_type", 15);
        context.startService(intent);
    }

	public static void resumeAll(Context context) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("action_type", 6);
		context.startService(intent);
	}

    public static void downloadQueuedSongs(Context context, ArrayList<Serializable> queuedSongs) {
        Intent intent = new Intent(context, DownloadService.class);
        // As with queuedMusicInfos, the list is stored in the static field, and only the type goes
        // in the intent.
        DownloadService.queuedSongs = queuedSongs;
        intent.putExtra("action_type", 7);
        context.startService(intent);
    }

    public static void downloadIdentifiers(Context context, HashSet<Identifier> identifiers) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("download_object", identifiers);
        intent.putExtra("action_type", 8);
        context.startService(intent);
    }

    public static void downloadQueuedPrograms(Context context, ArrayList<Serializable> queuedPrograms) {
        Intent intent = new Intent(context, DownloadService.class);
        DownloadService.queuedPrograms = queuedPrograms;
        intent.putExtra("action_type", 9);
        context.startService(intent);
    }

    public static void pauseDownloads(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("action_type", 11);
        context.startService(intent);
    }

    public static void cancelAllDownloads(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("action_type", 12);
        context.startService(intent);
    }

    public static void downloadQueuedTracks(Context context, ArrayList<Serializable> queuedTracks) {
        // The static field is assigned before startService, which is the order onStartCommand
        // depends on.
        DownloadService.queuedTracks = queuedTracks;
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("action_type", 16);
        context.startService(intent);
    }

    public static void retryFailedDownloads(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("action_type", 17);
        context.startService(intent);
    }

	public static boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) NeteaseMusicApplication.getInstance().getSystemService(
				Context.ACTIVITY_SERVICE);
		// Without an ActivityManager, the method reports false rather than failing.
		if (manager == null) {
			return false;
		}
		// Walks every running service the manager reports and compares class names. It returns
		// true on the first match.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (service == null)
				continue;
			if (DownloadService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
