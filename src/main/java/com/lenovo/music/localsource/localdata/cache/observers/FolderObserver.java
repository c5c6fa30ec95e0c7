/*
 * A ContentObserver that reacts to change notifications by running a Job2. The job loads the
 * folder list without the cache and compares it with the folder store's list. If they differ, it
 * stores a copy in the folder cache manager and, once the job finishes, sends the new list to all
 * folder listeners of the store. Nothing is cached or sent when the lists are equal. State passes
 * from execute to onFinished through the job's fields.
 */
package com.lenovo.music.localsource.localdata.cache.observers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.music.localsource.localdata.FolderDataManager;
import com.lenovo.music.localsource.localdata.LocalStoreProvider;
import com.lenovo.music.localsource.localdata.entity.FolderList;
import com.lenovo.music.localsource.localdata.cache.managers.MediaCacheRegistry;
import com.lenovo.music.localsource.localdata.listener.FolderSource;
import com.lenovo.music.localsource.localdata.listener.DataSource.Listener;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.List;

/**
 * Refreshes the cached folder list on changes and notifies the folder listeners.
 */

public class FolderObserver extends BaseObserver {
    private static volatile FolderObserver instance;

    /**
     * Only the first Context is retained. The Handler is built on the main Looper, so change
     * callbacks arrive on the main thread regardless of the calling thread.
     */
    static protected FolderObserver getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (FolderObserver.class) {
            if (instance == null) {
                instance = new FolderObserver(context, new Handler(Looper.getMainLooper()));
            }
        }
        return instance;
    }


    private FolderObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        LogHelper.info(MediaObserverManager.TAG, "[LFolderObserver.onChange()] <selfChange=" + selfChange + ">");

        Job2 job = new Job2() {
            // Set in execute, read in onFinished; it remains false when the uncached and stored
            // lists are equal.
            boolean dataChanged = false;
            FolderList folderList = null;

            @Override
            protected void execute() {
                FolderDataManager folderDs = LocalStoreProvider
                        .getInstance(context).getFolderStore();
                folderList = folderDs.getFolderListUncached();
                FolderList storedFolderList = folderDs.getFolders();
                // One expression both records and tests the comparison: dataChanged is true only
                // when MusicUtils.isEqual returns false. In that case the method goes on to the
                // cache write; otherwise it returns.
                if (!(dataChanged = !MusicUtils.isEqual(folderList, storedFolderList))) {
                    return;
                }
                // The cached entry is folderList.copy(); the uncopied folderList is what listeners
                // receive.
                MediaCacheRegistry.getInstance(context).getFolderCache()
                        .saveFolderList(context, folderList.copy());
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                LogHelper.info(MediaObserverManager.TAG, "[LFolderObserver.onChange()] <dataChanged=" + dataChanged + ">");
                // Runs after the base onFinished handling and only when execute found a
                // difference.
                if (dataChanged) {
                    notifyAllListeners(folderList);
                }
            }
        };
        JobRunner.run(job);
    }

    /**
     * Every listener registered with getFolderStore() must be a FolderSource.FolderListener, or the
     * cast throws ClassCastException. An empty list returns at once.
     */
    private void notifyAllListeners(FolderList data) {
        // Listeners are fetched from the store when notification happens, not when onChange ran,
        // so ones registered while the job ran are included.
        List<Listener> allListeners = LocalStoreProvider.getInstance(context)
                .getFolderStore().getListeners();

        LogHelper.info(MediaObserverManager.TAG, "[LFolderObserver.notifyAllListener()] <allListeners.size()=" + allListeners.size() + ">");
        if (allListeners.size() <= 0) {
            return;
        }
        for (Listener obsever : allListeners) {
            ((FolderSource.FolderListener) obsever).onFoldersChanged(data);
        }
    }


}
