/*
 * Keeps the landscape now-playing covers up to date on tablets. A playback broadcast resets two
 * flags that track whether the current and neighbouring covers were handled, then builds a
 * SongInfo for the playing track and either reuses the cover cached for its id or starts a
 * LandCoverManager chain. When a chain finishes, coverCallback caches the track's cover path by
 * id, updates the flags and may send a refresh broadcast depending on queue size. getInstance must
 * be called before any of this, as it configures the shared ImageLoader and registers the
 * receivers.
 */
package com.lenovo.music.business.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.lenovo.lenovoabout.update.base.DeviceProperties;
import com.lenovo.music.R;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.utils.MusicUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;

public class LandCoverRefresher {
    private static volatile LandCoverRefresher instance = null;
    private Context context;
    private static int remotePhotoWidth;
    private static int remotePhotoHeight;
    private boolean currentCoverShown = false;
    private boolean nextCoverShown = false;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Keyed by the music id as a string, so 42 becomes "42". An entry is added after every
     * finished chain, even one that found no cover, so that id is not loaded again.
     */
    public HashMap<String, String> coverUriCache = new HashMap<String, String>();

    private LandCoverManager.CoverLoadListener coverCallback = new LandCoverManager.CoverLoadListener() {
        @Override
        public void onCoverReady(SongInfo tItem) {
            // Runs for every finished chain, with or without a cover.
            coverUriCache.put(tItem.getMusicId() + "", tItem.getCoverPath());
            updateForItem(tItem);
            // Broadcast rules: with at most one queued track, always; with two, once either cover
            // flag is set; otherwise only when this item is the next entry and both flags are set.
            // Example: with a queue of 5, the current flag true and the next flag false, no
            // broadcast is sent.
            if (MusicProxy.getQueueSize() <= 1) {
                sendUpdateBroadcast();
            } else if (MusicProxy.getQueueSize() == 2 && (currentCoverShown || nextCoverShown)) {
                sendUpdateBroadcast();
            } else if (buildNextItem() != null && tItem.getMusicId() == buildNextItem().getMusicId()
                    && currentCoverShown && nextCoverShown) {
                sendUpdateBroadcast();
            }
        }
    };

    private BroadcastReceiver nowPlayingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On tablets the now-playing refresh is relayed as the landscape refresh broadcast.
            if (isTabletDevice()) {
                sendUpdateBroadcast();
            }
        }
    };

    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isTabletDevice()) {
                // The flags are cleared before handling, so each track change starts with neither
                // cover marked as handled.
                currentCoverShown = false;
                nextCoverShown = false;
                handleIntent(intent);
            }
        }
    };

    /**
     * Double-checked locking on the volatile instance, using LandCoverManager.class as the lock.
     * The first caller's context is kept for the singleton's life and later contexts are ignored.
     * The dimensions are read before initImageLoader because its configuration uses them. The
     * receivers are registered on the application context, as the singleton outlives that caller.
     */
    public static LandCoverRefresher getInstance(Context context) {
        if (instance == null) {
            synchronized (LandCoverManager.class) {
                if (instance == null) {
                    instance = new LandCoverRefresher();
                    instance.context = context;
                    remotePhotoWidth = (int) context.getResources().getDimension(
                            R.dimen.remote_photo_width);
                    remotePhotoHeight = (int) context.getResources().getDimension(
                            R.dimen.remote_photo_height);
                    instance.initImageLoader(context);
                    // playbackReceiver listens for both the meta-changed and getrealmusic actions;
                    // nowPlayingReceiver listens only for the now-playing thumbnail action.
                    IntentFilter filter = new IntentFilter("com.lenovo.music.metachanged_action");
                    filter.addAction("com.lenovo.music.getrealmusic_action");
                    context.getApplicationContext().registerReceiver(instance.playbackReceiver, filter);
                    context.getApplicationContext().registerReceiver(instance.nowPlayingReceiver,
                            new IntentFilter("ACTION_UPDATE_NOWPLAYING_THUMNAIL"));
                }
            }
        }
        return instance;
    }

    private void initImageLoader(Context context) {
        // A fresh configuration is applied only when the loader is not yet initialised; otherwise
        // its existing setup is kept, and ImageLoaderCompat.resetMemoryCacheExtraOptions is given
        // the remote photo size.
        if (imageLoader == null || !imageLoader.isInited()) {
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
            // Thread priority 5 - 2 = 3; disc cache 100 MiB = 104,857,600 bytes; memory cache 5
            // MiB = 5,242,880 bytes; cached files named by the MD5 of the uri; tasks run in FIFO
            // order; in-memory images bounded by the remote photo size.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .discCacheSize(100 * 1024 * 1024)
                    .memoryCacheSize(5 * 1024 * 1024)
                    .memoryCacheExtraOptions(remotePhotoWidth, remotePhotoHeight)
                    .build();
            try {
                // Any exception from destroy is ignored so that init always runs.
                imageLoader.destroy();
            } catch (Exception e) {
            }
            imageLoader.init(config);
        } else {
            ImageLoaderCompat.resetMemoryCacheExtraOptions(imageLoader, remotePhotoWidth, remotePhotoHeight);
        }
    }

    private boolean isTabletDevice() {
        // "tablet" is passed as the second argument to the property read; only a value equal to
        // "tablet", ignoring case, makes this true, and an empty value gives false.
        String deviceType = DeviceProperties.getProperty("ro.lenovo.device", "tablet");
        return TextUtils.isEmpty(deviceType) ? false : deviceType.equalsIgnoreCase("tablet");
    }

    private void sendUpdateBroadcast() {
        Intent intent = new Intent("ACTION_UPDATE_NOWPLAYING_THUMNAIL_LAND");
        // Sent through the context kept from the first getInstance call.
        context.sendBroadcast(intent);
    }

    private void handleIntent(Intent intent) {
        SongInfo tItem = buildItemFromIntent(intent);
        // A null item also goes to LandCoverManager, whose loadLocalCover only logs it, so nothing
        // is loaded or broadcast.
        if (tItem == null || !coverUriCache.containsKey(tItem.getMusicId() + "")) {
            LandCoverManager mLandCoverManager = new LandCoverManager();
            mLandCoverManager.setListener(coverCallback);
            mLandCoverManager.loadLocalCover(tItem, context, imageLoader);
        } else {
            updateForItem(tItem);
        }
    }

    private void updateForItem(SongInfo tItem) {
        // Does nothing with a queue of one track or none; coverCallback handles those by
        // broadcasting at once.
        if (MusicProxy.getQueueSize() > 1) {
            if (MusicUtils.isEqual(tItem.getMusicId(), MusicProxy.getAudioId())) {
                // The flag is set before the nested call, so the inner updateForItem for
                // buildCurrentItem's track skips this branch and the recursion stops after one
                // level.
                if (!currentCoverShown) {
                    currentCoverShown = true;
                    if (coverUriCache.containsKey(tItem.getMusicId() + "")) {
                        try {
                            SongInfo current = buildCurrentItem();
                            if (current != null) {
                                updateForItem(current);
                            }
                        } catch (StackOverflowError e) {
                            e.printStackTrace();
                        }
                    } else {
                        // buildCurrentItem may return null, which loadLocalCover only logs.
                        loadCoverFor(buildCurrentItem());
                    }
                }
                currentCoverShown = true;
            } else if (MusicUtils.isEqual(tItem.getMusicId(), QueueManager.getInstance(context).getPreviousEntry().getAudioId())) {
                if (!nextCoverShown) {
                    if (!coverUriCache.containsKey(tItem.getMusicId() + "")) {
                        loadCoverFor(buildNextItem());
                    }
                }
                nextCoverShown = true;
            }
        }
    }

    private void loadCoverFor(SongInfo item) {
        LandCoverManager mLandCoverManager = new LandCoverManager();
        mLandCoverManager.setListener(coverCallback);
        mLandCoverManager.loadLocalCover(item, context, imageLoader);
    }

    /**
     * Returns null when the track is not online and both artist and album are empty. Empty intent extras are
     * filled from the MusicProxy getters paired below. The id always comes from MusicProxy, never
     * from the intent.
     */
    private SongInfo buildItemFromIntent(Intent intent) {
        // The online flag and the huge and big uris come from the current online track, and the
        // uris are set only when that track has a song id.
        SongInfo tItem = new SongInfo(context);
        boolean isOnline = MusicProxy.isCurrentOnline();
        tItem.setOnline(isOnline);
        if (MusicProxy.isCurrentOnline()) {
            Music2 onlineItem = MusicProxy.getCurrentMusic();
            if (onlineItem != null && !TextUtils.isEmpty(onlineItem.songId)) {
                tItem.setHugeUri(onlineItem.picHuge);
                tItem.setBigUri(onlineItem.picBig);
            }
        }
        String artist = null;
        String title = null;
        String album = null;
        long albumId = -1;

        if (intent != null) {
            artist = intent.getStringExtra("artist_name");
            title = intent.getStringExtra("song_name");
            album = intent.getStringExtra("album_name");
            albumId = intent.getLongExtra("album_id", -1);
        }
        if (TextUtils.isEmpty(artist)) {
            artist = MusicProxy.getKnownArtistName();
        }
        if (TextUtils.isEmpty(title)) {
            title = MusicProxy.getTrackName();
        }
        if (TextUtils.isEmpty(album)) {
            album = MusicProxy.getAlbumName();
        }
        long id = MusicProxy.getAudioId();

        tItem.setMusicId(id);
        tItem.setInfo(artist, album, title);
        tItem.setAlbumId(albumId);

        if (!MusicProxy.isCurrentOnline() && TextUtils.isEmpty(artist) && TextUtils.isEmpty(album)) {
            tItem = null;
        }

        return tItem;
    }

    private SongInfo buildCurrentItem() {
        // Built from QueueManager's getPreviousEntry, with the same null rule as
        // buildItemFromIntent; that rule tests the current track's online state, not this entry's.
        SongInfo tItem = new SongInfo(context);
        MusicItem musicInfo = QueueManager.getInstance(context).getPreviousEntry();
        String artist = musicInfo.getArtistName();
        String title = musicInfo.getTrackName();
        String album = musicInfo.getAlbumName();
        tItem.setInfo(artist, album, title);
        long id = musicInfo.getAudioId();
        tItem.setMusicId(id);

        if (!MusicProxy.isCurrentOnline() && TextUtils.isEmpty(artist) && TextUtils.isEmpty(album)) {
            tItem = null;
        }

        return tItem;
    }

    private SongInfo buildNextItem() {
        // Same as buildCurrentItem, but from getNextEntry.
        SongInfo tItem = new SongInfo(context);
        MusicItem musicInfo = QueueManager.getInstance(context).getNextEntry();
        String artist = musicInfo.getArtistName();
        String title = musicInfo.getTrackName();
        String album = musicInfo.getAlbumName();
        tItem.setInfo(artist, album, title);
        long id = musicInfo.getAudioId();
        tItem.setMusicId(id);

        if (!MusicProxy.isCurrentOnline() && TextUtils.isEmpty(artist) && TextUtils.isEmpty(album)) {
            tItem = null;
        }
        return tItem;
    }

    public HashMap<String, String> getCoverCache() {
        // Returns the live map, so callers see later entries, and any change they make affects the
        // reload checks.
        return coverUriCache;
    }

}
