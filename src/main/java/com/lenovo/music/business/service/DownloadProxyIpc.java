package com.lenovo.music.business.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.music.utils.DownloadUtils;

/**
 * Client side of the IDownloadService binding. Every call below does nothing, or returns a fixed
 * fallback, until onServiceConnected delivers the binder. A RemoteException is printed and
 * swallowed, so callers get that same fallback instead.
 */
public class DownloadProxyIpc {
    private static DownloadProxyIpc instance = null;
    private IDownloadService remote = null;
    private Context context = null;

    /**
     * Constructor
     */
    private DownloadProxyIpc() {
    }

    /**
     * Gets single instance of DownloadProxyIpc.
     *
     * @return single instance of DownloadProxyIpc.
     */
    public static DownloadProxyIpc getInstance() {
        if (instance == null) {
            instance = new DownloadProxyIpc();
        }
        return instance;
    }

    /**
     * Releases resources. 
     */
    public static void release() {
    	// This unbinds and drops the singleton once bind() has supplied a context, whether or not
    	// a binder has arrived yet.
    	if (instance != null && instance.context != null) {
    		instance.context.unbindService(instance.connection);
    		instance.remote = null;
            instance = null;   
        }
    }


    /**
     * Destroys the DownloadService.
     */
    public static void destroy() {
        DownloadUtils.log("DownloadProxyIPC", "destroy Download Service. ");

        // A service is destroyed only once it has been stopped and has no bound clients, so the
        // unbind here and the stopSelf() in DownloadProxy.release() are both needed.
        release();
        
        DownloadProxy.release();
    }


    /**
     * Binds to the DownloadService.
     *
     * @param context
     *            The context.
     */
    public void bind(Context context) {
        if (context != null) {
            // The context is kept so that release() unbinds with the same context that bound.
            this.context = context;
            boolean ret = DownloadService.bindDownloadService(context, connection);
            DownloadUtils.log("DownloadProxyIPC", "bindToDownloadService: " + ret);
        }
    }
    
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	DownloadUtils.log("DownloadProxyIPC", "Download Service is connected");
        	
            // Until this runs, remote is null and every call below returns its fallback.
            remote = IDownloadService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    };
    
    /**
     * Deletes the music's download.
     */
    public void deleteDownload(long musicId, String bitRate) {
    	if (remote != null) {
    		try {
    			remote.deleteDownload(musicId, bitRate);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Download item pause.
     */
    public void pauseDownload(long id, String bitrate) {
    	if (remote != null) {
    		try {
    			remote.pauseDownload(id, bitrate);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Download item resume.
     */
    public void resumeDownload(long id, String bitrate) {
    	if (remote != null) {
    		try {
    			remote.resumeDownload(id, bitrate);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Gets a new sync id from the service, or -1 if not connected.
     */
    public int newSyncId() {
    	// -1 means no sync id was obtained.
    	int syncId = -1;
    	if (remote != null) {
    		try {
    			syncId = remote.newSyncId();
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return syncId;
    }
    
    /**
     * Removes the sync id from the service.
     */
    public void remove(int syncId) {
    	if (remote != null) {
    		try {
    			remote.remove(syncId);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Checks whether there are more items for the sync id.
     */
    public boolean hasNext(int syncId) {
    	boolean hasNext = false;
    	if (remote != null) {
    		try {
    			hasNext = remote.hasNext(syncId);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return hasNext;
    }
    
    /**
     * Gets the music id of the current item.
     */
    public long getMusicId(int syncId) {
    	// 0 is returned when not connected or when the call fails.
    	long musicId = 0l;
    	if (remote != null) {
    		try {
    			musicId = remote.getMusicId(syncId);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return musicId;
    }
    
    /**
     * Gets the state of the current item.
     */
    public int getState(int syncId) {
    	// This value is returned unchanged when not connected or when the call fails.
    	int state = 3;
    	if (remote != null) {
    		try {
    			state = remote.getState(syncId);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return state;
    }
    
    /**
     * Gets the title of the current item.
     */
    public String getTitle(int syncId) {
    	String title = null;
    	if (remote != null) {
    		try {
    			title = remote.getTitle(syncId);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return title;
    }
    
    /**
     * Gets the artist of the current item.
     */
    public String getArtist(int syncId) {
    	String artist = null;
    	if (remote != null) {
    		try {
    			artist = remote.getArtist(syncId);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return artist;
    }
    
    /**
     * Gets the downloaded bytes of the current item.
     */
    public int getCurrentBytes(int syncId) {
    	// -1 for the current or total byte count means the count is unknown. Progress computed
    	// from these must allow for it.
    	int currentBytes = -1;
    	if (remote != null) {
    		try {
    			currentBytes = remote.getCurrentBytes(syncId);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return currentBytes;
    }
    
    /**
     * Gets the total bytes of the current item.
     */
    public int getTotalBytes(int syncId) {
    	int totalBytes = -1;
    	if (remote != null) {
    		try {
    			totalBytes = remote.getTotalBytes(syncId);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return totalBytes;
    }
    
    /**
     * Gets the bit rate of the current item.
     */
    public String getBitRate(int syncId) {
    	String bitRate = null;
    	if (remote != null) {
    		try {
    			bitRate = remote.getBitRate(syncId);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return bitRate;
    }
    
    
}
