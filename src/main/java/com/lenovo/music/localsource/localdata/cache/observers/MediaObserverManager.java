/*
 * Keeps the local music caches in step with the platform media store. It attaches content
 * observers to the media, artist, album, playlist and recent-record URIs, and listens for scanner
 * and storage broadcasts. registerObservers and unregisterObservers are the public entry points.
 * The scan-state receiver detaches every observer on state 1 and reattaches them on state 3 or 4,
 * then fires a change on the external media URI so each observer reloads once. Storage mount and
 * unmount broadcasts only fire that same change. One shared instance exists, holding the context
 * from its first getInstance call.
 */
package com.lenovo.music.localsource.localdata.cache.observers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.util.Log;

import com.lenovo.music.localsource.localdata.db.contract.RecordContract;
import com.lenovo.music.utils.LogHelper;

public class MediaObserverManager {

    /**
     * The observer classes also use this tag for their own log lines.
     */
    protected static final String TAG = MediaObserverManager.class
            .getSimpleName();

    /**
     * Context from the first getInstance call, used for every resolver and receiver call for the
     * lifetime of the singleton.
     */
    protected Context context;

    /**
     * Reads the state from the int extra scan_state. A missing extra reads as -1 and is ignored,
     * as is any state other than 1, 3 or 4.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int scanState = intent.getIntExtra("scan_state", -1);
                if (scanState > -1) {
                    LogHelper.info(TAG,
                            "[mScannerReceiver.onReceive()] <scanState=" + scanState + ">"
                    );
                    // While detached, media-store changes call no observer. The notifyChange after
                    // reattaching makes every observer registered on the media URI reload once,
                    // covering whatever changed in between.
                    if (scanState == 1) {
                        unregisterAllObservers();
                    } else if (scanState == 4 || scanState == 3) {
                        registerAllObservers();
                        MediaObserverManager.this.context.getContentResolver().notifyChange(Media.EXTERNAL_CONTENT_URI, null);
                    }
                }
            }
        }
    };

    /**
     * Every matched storage broadcast, eject included, ends in the same notifyChange on the media
     * URI. The action and the storage state only affect what is logged.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            String status = Environment.getExternalStorageState();
            Log.i(TAG, "[onReceive()] <action=" + action + ", status = " + status + ">");
            if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)) {
                Log.i(TAG, "[onReceive() <--- UNMOUNTED --->");
            } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
                Log.i(TAG, "[onReceive() <--- MOUNTED --->");
            }
            MediaObserverManager.this.context.getContentResolver().notifyChange(Media.EXTERNAL_CONTENT_URI, null);
        }
    };

    /**
     * volatile so that the unlocked read in getInstance sees a fully built instance.
     */
    private static volatile MediaObserverManager instance;

    /**
     * Double-checked locking: the unlocked read serves later calls, and the locked re-check stops
     * two first callers from each building an instance. The context passed on any later call is
     * ignored.
     */
    public static MediaObserverManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (MediaObserverManager.class) {
                if (instance == null) {
                    instance = new MediaObserverManager(context);
                }
            }
            return instance;
        }
    }

    public void registerObservers() {
        LogHelper.info(TAG, "[LObserverManager.registerObservers()]");
        this.registerAllObservers();
        this.registerReceivers();
    }

    /**
     * Receivers go first, so a scan broadcast arriving now cannot reattach the observers after
     * they are removed below.
     */
    public void unregisterObservers() {
        LogHelper.info(TAG, "[LObserverManager.unregisterObservers()]");
        this.unregisterReceivers();
        this.unregisterAllObservers();
    }

    private void registerReceivers() {
        try {
            IntentFilter filter;

            // Separate filters are needed because only the storage filter carries a data scheme.
            filter = new IntentFilter();
            filter.addAction("com.lenovo.scanstate");
            context.registerReceiver(scanReceiver, filter);

            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Storage broadcasts carry a file: data URI, and a filter with no scheme would not
            // match intents that carry data.
            filter.addDataScheme("file");
            context.registerReceiver(mediaReceiver, filter);
        } catch (Exception e) {}
    }

    private void unregisterReceivers() {
        try {
            context.unregisterReceiver(scanReceiver);
            context.unregisterReceiver(mediaReceiver);
        } catch (Exception e) {}
    }

    private MediaObserverManager(Context context) {
        this.context = context;
    }

    private void registerMediaObserver() {
        // notifyForDescendants is true, so a change to this URI or to any URI under it calls
        // onChange.
        context.getContentResolver().registerContentObserver(
                Media.EXTERNAL_CONTENT_URI, true,
                MusicObserver.getInstance(context));
    }

    private void registerArtistObservers() {
        // Registered on both the artists and media URIs, so a change to either one triggers a
        // reload.
        context.getContentResolver().registerContentObserver(
                Artists.EXTERNAL_CONTENT_URI, true,
                ArtistObserver.getInstance(context));
        context.getContentResolver().registerContentObserver(
                Media.EXTERNAL_CONTENT_URI, true,
                ArtistObserver.getInstance(context));
    }

    private void registerAlbumObservers() {
        context.getContentResolver().registerContentObserver(
                Albums.EXTERNAL_CONTENT_URI, true,
                AlbumObserver.getInstance(context));
        context.getContentResolver().registerContentObserver(
                Media.EXTERNAL_CONTENT_URI, true,
                AlbumObserver.getInstance(context));
    }

    private void registerTrackObserver() {
        // Only FolderObserver is registered here, and only on the media URI.
        context.getContentResolver().registerContentObserver(
                Media.EXTERNAL_CONTENT_URI, true,
                FolderObserver.getInstance(context));
    }

    private void registerPlaylistObservers() {
        context.getContentResolver().registerContentObserver(
                Playlists.EXTERNAL_CONTENT_URI, true,
                PlaylistObserver.getInstance(context));
        context.getContentResolver().registerContentObserver(
                Media.EXTERNAL_CONTENT_URI, true,
                PlaylistObserver.getInstance(context));
    }

    private void registerRecentObservers() {
        context.getContentResolver().registerContentObserver(
                RecordContract.CONTENT_URI, true,
                RecentObserver.getInstance(context));
        context.getContentResolver().registerContentObserver(
                Media.EXTERNAL_CONTENT_URI, true,
                RecentObserver.getInstance(context));
    }

    /**
     * Also called by the scan-state receiver after a scan, not only by registerObservers.
     */
    private void registerAllObservers() {
        this.registerMediaObserver();
        this.registerArtistObservers();
        this.registerAlbumObservers();
        this.registerTrackObserver();
        this.registerPlaylistObservers();
        this.registerRecentObservers();
    }

    /**
     * One call per observer is enough, because the platform removes an observer from every URI it
     * was registered on. This includes the two URIs used for the artist, album, playlist and
     * recent observers.
     */
    private void unregisterAllObservers() {
        context.getContentResolver().unregisterContentObserver(
                MusicObserver.getInstance(context));
        context.getContentResolver().unregisterContentObserver(
                ArtistObserver.getInstance(context));
        context.getContentResolver().unregisterContentObserver(
                AlbumObserver.getInstance(context));
        context.getContentResolver().unregisterContentObserver(
                FolderObserver.getInstance(context));
        context.getContentResolver().unregisterContentObserver(
                PlaylistObserver.getInstance(context));
        context.getContentResolver().unregisterContentObserver(
                RecentObserver.getInstance(context));
    }
}
