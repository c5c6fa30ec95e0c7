/*
 * Keeps the current track's album cover as a small bitmap at the remote-view size and a large
 * bitmap at its loaded size, and hands scaled copies to the lock screen, widget, notification and
 * image views. A broadcast receiver builds a SongInfo from the playback state and starts a load
 * through the shared ImageLoader whenever the track key changes. Failed loads fall back from the
 * local thumbnail URI to the huge online URI and then to an online search, with each online step
 * gated by isSyncLyricsCover. Results reach notifyThumbFinished, which updates the bitmaps only
 * for the current key and broadcasts a now-playing update.
 */
package com.lenovo.music.business.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.CoverManager.CoverEntry;
import com.lenovo.music.business.manager.CoverManager.CoverType;
import com.lenovo.music.onlinesource.callback.SearchCallbacks.LrcPicListCallback;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.manager.SearchRepository;
import com.lenovo.music.onlinesource.model.Channel3;
import com.lenovo.music.onlinesource.model.ChannelList;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.utils.BitmapUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class AlbumCoverManager {

    public static final String TAG = AlbumCoverManager.class.getSimpleName();

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile AlbumCoverManager sInstance;

    /**
     * The process-wide ImageLoader instance, configured by initImageLoader when the singleton is
     * first built.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The context passed to the first getInstance call. It is used for registering the receiver,
     * sending broadcasts and reaching the repositories, and contexts passed to later calls are
     * ignored.
     */
    private Context context;

    /**
     * smallCover holds a copy scaled to remoteWidth x remoteHeight, and largeCover holds the
     * bitmap as the loader decoded it. Both are null when the track has no cover.
     */
    private Bitmap smallCover;
    private Bitmap largeCover;

    /**
     * currentItem is the track whose key last changed. Load results for any other key leave the
     * bitmaps and coverUri untouched. coverUri is the URI of the cover shown for that track, and
     * it is null while a load runs or when none was found.
     */
    private SongInfo currentItem;
    private String coverUri;

    public Bitmap getLargeCover() {
        return largeCover;
    }

    /**
     * Pixel sizes read from dimension resources in getInstance and truncated to int.
     */
    private int remoteWidth;
    private int remoteHeight;

    private int widgetWidth;
    private int widgetHeight;

    private int lockScreenWidth;
    private int lockScreenHeight;

    /**
     * Mirrors the isStart flag of the most recent cover tip broadcast.
     */
    private boolean tipShowing;

    /**
     * Tells CoverImageListener which of the item's URIs to record in coverUri, and tells
     * CoverLoadCallback which fallback step follows a failure.
     */
    public enum LoadType {
        LOCAL, HUGE, BIG, SEARCH
    }

    private BroadcastReceiver thumbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            log("[onReceive()] <intent=" + intent + ">");

            if (intent != null) {
                // A null item comes back for an offline track whose artist and album names are
                // both empty.
                SongInfo item = buildItemFromIntent(intent);
                LogHelper.info(TAG, "<$$$$$$$$$$$>" + MusicProxy.getAudioId() + "|" + MusicProxy.getKnownArtistName() + "|"
                        + MusicProxy.getAlbumName() + "|" + MusicProxy.getTrackName());
                // With no usable key, all cover state is dropped so the views show their default
                // images.
                if (item == null || TextUtils.isEmpty(item.getKey())) {
                    smallCover = null;
                    largeCover = null;

                    currentItem = null;
                    coverUri = null;

                    sendCoverTip(false, true);

                    log("[mThumnailReceiver.onReceive()] " + "[Warning!] <action=" + intent.getAction() + ", item=" + item + ">");
                } else {
                    // Keys are compared case-insensitively. A repeated broadcast for the same
                    // track therefore does not restart the load chain.
                    if (currentItem == null || !currentItem.getKey().equalsIgnoreCase(item.getKey())) {
                        currentItem = item;
                        loadLocalCover(item);
                    } else {
                        log("[mThumnailReceiver.onReceive()] " + "[ key equals. ]");
                    }
                }

            }
        }

    };

    /**
     * Bound to the main looper, so the search path can hand work from its background threads back
     * to the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private AlbumCoverManager() {

    }

    /**
     * The dimensions must be read before initImageLoader runs, because the memory cache options
     * are built from remoteWidth and remoteHeight.
     */
    public static AlbumCoverManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AlbumCoverManager.class) {
                if (sInstance == null) {
                    sInstance = new AlbumCoverManager();

                    sInstance.context = context;

                    sInstance.remoteWidth = (int) context.getResources().getDimension(R.dimen.remote_photo_width);
                    sInstance.remoteHeight = (int) context.getResources().getDimension(R.dimen.remote_photo_height);
                    sInstance.widgetWidth = (int) context.getResources().getDimension(R.dimen.widget_photo_width);
                    sInstance.widgetHeight = (int) context.getResources().getDimension(R.dimen.widget_photo_height);
                    sInstance.lockScreenWidth = (int) context.getResources().getDimension(R.dimen.lock_screen_pic_width);
                    sInstance.lockScreenHeight = (int) context.getResources().getDimension(R.dimen.lock_screen_pic_height);

                    sInstance.initImageLoader(context);
                }
            }
        }

        return sInstance;
    }

    private void initImageLoader(Context context) {
        if (imageLoader == null || !imageLoader.isInited()) {
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
            // Uses a 100 MB disk cache (104,857,600 bytes) with MD5 file names, a 5 MB memory
            // cache capped at the remote size per image, FIFO task order and lowered thread
            // priority.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO)
                    .discCacheSize(100 * 1024 * 1024).memoryCacheSize(5 * 1024 * 1024)
                    .memoryCacheExtraOptions(remoteWidth, remoteHeight).build();

            try {
                // Tears down any partial earlier state so init can run. An exception here is
                // swallowed so that init still happens.
                imageLoader.destroy();
            } catch (Exception e) {
            }
            imageLoader.init(config);
        } else {
            // The loader was already initialised elsewhere, so only its in-memory size limit is
            // reset to the remote size.
            ImageLoaderCompat.resetMemoryCacheExtraOptions(imageLoader, remoteWidth, remoteHeight);
        }
    }

    /**
     * Writes the artwork into the editor. The artwork is null when covers are turned off in
     * settings or no valid large cover exists, and a null value clears the lock-screen image.
     */
    public void applyLockScreenCover(RemoteControlClient.MetadataEditor editor, int key, int defaultResId) {

        if (editor == null) {
            return;
        }

        Bitmap cover = null;
        if (MusicApp.getSettings().isShowCover()) {
            if (MusicUtils.isBitmapValid(largeCover)) {
                // Makes a separate bitmap at the lock-screen size, leaving largeCover unchanged.
                cover = Bitmap.createScaledBitmap(largeCover, lockScreenWidth, lockScreenHeight, true);
            }
        }

        editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, cover);

    }

    /**
     * Returns a widget-sized copy of smallCover. It returns smallCover itself when scaling throws
     * or yields an invalid bitmap, and null when there is no small cover.
     */
    public Bitmap getWidgetCover() {
        Bitmap artwork = null;

        if (MusicUtils.isBitmapValid(smallCover)) {
            try {
                artwork = Bitmap.createScaledBitmap(smallCover, widgetWidth, widgetHeight, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!MusicUtils.isBitmapValid(artwork)) {
                artwork = smallCover;
            }
        }
        return artwork;
    }

    public Bitmap getNotificationCover() {
        Bitmap artwork = null;

        if (MusicUtils.isBitmapValid(largeCover)) {
            // Always scales to a 500 x 500 square, whatever the source aspect ratio is.
            artwork = Bitmap.createScaledBitmap(largeCover, 500, 500,
                    true);
            if (!MusicUtils.isBitmapValid(artwork)) {
                artwork = largeCover;
            }
        }

        return artwork;
    }

    /**
     * imageView must not be null. A fresh scaled copy is set on each call, and the resource id is
     * used when no valid small cover exists.
     */
    public void showCover(ImageView imageView, int defaultResId) {
        Log.i("aa", " mSmallCover = " + smallCover);
        if (MusicUtils.isBitmapValid(smallCover)) {
            Bitmap cover = Bitmap.createScaledBitmap(smallCover, remoteWidth, remoteHeight, true);
            imageView.setImageBitmap(cover);

        } else {
            imageView.setImageResource(defaultResId);
        }

    }

    /**
     * Listens for meta-changed, real-music and service-created broadcasts. Each of them runs the
     * key check in thumbReceiver.
     */
    public void registerThumbReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.music.metachanged_action");
        filter.addAction("com.lenovo.music.getrealmusic_action");
        filter.addAction("com.lenovo.music.servicecreated_action");
        context.registerReceiver(thumbReceiver, filter);
    }

    private void loadLocalCover(SongInfo tItem) {
        // Clears coverUri before the load, so getCoverUri returns null until a load for this item
        // completes.
        coverUri = null;

        log("[Local][loadCoverThumnailByLocalUri()] <item=" + tItem + "|" + tItem.getCoverThumbUri() + ">");

        sendCoverTip(true, false);

        // When the picture path for the key equals the "NONE_LYRIC" marker (case-insensitive), no
        // load is attempted. The cover is finished as empty and the tip ends without a bitmap.
        if ("NONE_LYRIC".equalsIgnoreCase(MusicUtils.getPicPath(tItem.getKey()))) {

            notifyThumbFinished(tItem, null, null);

            sendCoverTip(false, false);

        } else {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.bitmapConfig(BitmapUtils.getDefaultConfig());

            builder.cacheOnDisc();
            builder.cacheInMemory();

            // Decodes with an integer subsampling factor to reduce memory use for large
            // thumbnails.
            ImageScaleType miinScaleType = ImageScaleType.IN_SAMPLE_INT;
            builder.imageScaleType(miinScaleType);

            DisplayImageOptions mDisplayOptions = builder.build();

            // Tagged LOCAL, so a failure moves on to the HUGE step.
            imageLoader.loadImage(tItem.getCoverThumbUri(), mDisplayOptions, new CoverImageListener(LoadType.LOCAL, tItem,
                    new CoverLoadCallback()));

        }

    }

    private void loadHugeCover(SongInfo tItem) {
        log("[Huge][loadCoverThumnailByHugeUri()] <tItem=" + tItem + "|" + tItem.getHugeUri() + ">");

        // Uses the loader's default display options. A failure or cancel here continues with the
        // search step.
        imageLoader.loadImage(tItem.getHugeUri(), new CoverImageListener(LoadType.HUGE, tItem, new CoverLoadCallback()));
    }

    private void loadSearchCover(final SongInfo tItem) {

        // The repository query runs off the main thread. Its callback starts a second thread to
        // resolve the URI, and the image load itself is posted back to the main handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                SearchRepository manager = ManagerFactory.getInstance(context).getSearchRepository(context);
                manager.getLyricPic(context, tItem.getSong(), tItem.getArtist(), new LrcPicListCallback() {

                    @Override
                    public void onGetLrcPicList(ChannelList list) {
                        // Only an error code of exactly 50000 takes the success branch, and then
                        // only the first channel in the list is used.
                        if (list.getErrorCode() == 50000) {

                            final Channel3 lrcPic = list.getChannels().get(0);
                            new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    final String finalUri = fetchSearchCoverUri(lrcPic, tItem);
                                    // Stored on the item before loading, because onLoadingComplete
                                    // reads getSearchUri for the SEARCH type to set coverUri.
                                    tItem.setSearchUri(finalUri);

                                    mainHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            imageLoader.loadImage(finalUri, new CoverImageListener(LoadType.SEARCH, tItem,
                                                    new CoverLoadCallback()));

                                        }
                                    });

                                }
                            }).start();

                        } else {
                            // Any other code runs the terminal SEARCH failure step on the main
                            // thread, which finishes the cover as empty and ends the tip.
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    new CoverLoadCallback().onCoverLoadFailed(LoadType.SEARCH, tItem);
                                }
                            });
                        }

                    }

                });
            }
        }).start();
    }

    /**
     * Broadcasts the loading tip. isTipStart true marks the start of a load, and false marks its
     * end together with whether a bitmap was found.
     */
    private void sendCoverTip(boolean isTipStart, boolean hasBitmap) { // true for start tip, false for end tip
        Intent intent = new Intent("ACTION_UPDATE_COVERTIP");
        intent.putExtra("isStart", isTipStart);
        intent.putExtra("hasBitmap", hasBitmap);
        context.sendBroadcast(intent);

        tipShowing = isTipStart;
    }

    private void sendNowPlayingUpdate(boolean fromSearch) {
        Intent intent = new Intent("ACTION_UPDATE_NOWPLAYING_THUMNAIL");

        // from_search is true only when the broadcast comes from notifySearchCover.
        intent.putExtra("from_search", fromSearch);

        log("[sendBroadCast()] <fromSearch=" + fromSearch + ">");
        context.sendBroadcast(intent);
    }

    /**
     * Prefers the channel's 1000-size picture. When that is missing or empty, it uses the
     * repository's artist avatar for the item's artist, and it may return null or an empty string
     * if neither is found.
     */
    private String fetchSearchCoverUri(Channel3 mLrcPic, SongInfo tItem) {
        SearchRepository manager = ManagerFactory.getInstance(context).getSearchRepository(context);

        String picUri = null;
        if (mLrcPic != null) {
            picUri = mLrcPic.getPicS1000();
        }

        if (TextUtils.isEmpty(picUri)) {
            picUri = manager.searchArtistAvatar(tItem.getArtist());
        }

        log("[Search][loadCoverThumnailBySearchUri()] <tItem=" + tItem + "|" + picUri + ">");
        return picUri;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public Bitmap getSmallCover() {
        return smallCover;
    }

    /**
     * Accepts a cover found by a search outside this class. For the current key, or when there is
     * no current item, a null bitmap clears all cover state. Otherwise it becomes largeCover and a
     * remote-size copy becomes smallCover. The now-playing update is broadcast in every non-null
     * case, even for a key that no longer matches.
     */
    public void notifySearchCover(SongInfo tItem, Bitmap bitmap, String searchUri) {
        log("[notifySearchCover()] <tItem=" + tItem + ", bitmap=" + bitmap + ">");
        if (tItem == null) {
            // A null item only prints a stack trace, and no update is broadcast.
            new Throwable().printStackTrace();
        } else {
            if (currentItem == null || tItem.getKey().equalsIgnoreCase(currentItem.getKey())) {
                log("[notifySearchCover()] " + "< ImageViews will be refresh... >");

                if (bitmap == null) {
                    smallCover = null;
                    largeCover = null;
                    coverUri = null;
                } else {
                    coverUri = searchUri;

                    largeCover = bitmap;

                    smallCover = Bitmap.createScaledBitmap(largeCover, remoteWidth, remoteHeight, true);
                }
            }

            sendNowPlayingUpdate(true);

        }
    }

    public SongInfo buildCurrentItem() {
        // Packs the current playback fields into an Intent so the same builder as the broadcast
        // path produces the item, including returning null for an offline track with no names.
        Intent intent = new Intent();
        intent.putExtra("artist_name", MusicProxy.getKnownArtistName());
        intent.putExtra("album_name", MusicProxy.getAlbumName());
        intent.putExtra("song_name", MusicProxy.getTrackName());
        intent.putExtra("album_id", MusicProxy.getAlbumId());
        return buildItemFromIntent(intent);
    }

    private SongInfo buildItemFromIntent(Intent intent) {
        SongInfo tItem = new SongInfo(context);

        // Online tracks take their huge and big URIs from the current Music2, but only when it has
        // a non-empty songId.
        tItem.setOnline(MusicProxy.isCurrentOnline());

        if (MusicProxy.isCurrentOnline()) {
            Music2 music = MusicProxy.getCurrentMusic();
            if (music != null && !TextUtils.isEmpty(music.songId)) {
                tItem.setHugeUri(music.picHuge);
                tItem.setBigUri(music.picBig);
            }
        }

        String artistName = intent.getStringExtra("artist_name");
        String songName = intent.getStringExtra("song_name");
        String albumName = intent.getStringExtra("album_name");

        // Empty or missing extras fall back to the live playback values. For example, a broadcast
        // with no song_name takes MusicProxy.getTrackName().
        artistName = TextUtils.isEmpty(artistName) ? MusicProxy.getKnownArtistName() : artistName;
        songName = TextUtils.isEmpty(songName) ? MusicProxy.getTrackName() : songName;
        albumName = TextUtils.isEmpty(albumName) ? MusicProxy.getAlbumName() : albumName;

        tItem.setInfo(artistName, albumName, songName);

        // A missing album_id extra becomes -1.
        long albumId = intent.getLongExtra("album_id", -1);
        tItem.setAlbumId(albumId);

        Log.i(TAG, "artistName=" + artistName + ", albumName=" + albumName + ", songName = " + songName);
        // Offline items need at least an artist or an album name. For example, an offline track
        // with artist "" and album "" yields null, while an online track with the same names still
        // yields an item.
        if (!MusicProxy.isCurrentOnline() && (TextUtils.isEmpty(artistName) && TextUtils.isEmpty(albumName))) {
            tItem = null;
        }

        return tItem;
    }

    /**
     * Returns false when online features are disabled or no network is available. With the
     * Wi-Fi-only setting it needs Wi-Fi, and otherwise Wi-Fi or mobile data is enough. For
     * example, Wi-Fi-only with just mobile data gives false.
     */
    public static boolean isSyncLyricsCover(Context context) {
        boolean isSync = false;

        if (!MusicApp.getAppEnvironment().isOnlineEnabled()) {
            isSync = false;
        } else {
            if (MusicUtils.isNetworkAvailable(context)) {
                if (MusicApp.getSettings().isOnlineListenOnlyWifi() && MusicUtils.isWifiNetworkAvailable(context)) {
                    isSync = true;
                } else if (!MusicApp.getSettings().isOnlineListenOnlyWifi() && (MusicUtils.isWifiNetworkAvailable(context) || MusicUtils.isMobileNetworkAvailable(context))) {
                    isSync = true;
                }
            }
            log("[isSyncLyricsCover()] <isSync=" + isSync + ">");
        }

        return isSync;
    }

    /**
     * Binds one load to its item and LoadType. Failure, cancel and an invalid decoded bitmap all
     * go to onCoverLoadFailed, and a valid bitmap goes to onCoverLoaded.
     */
    public class CoverImageListener extends SimpleImageLoadingListener {

        private SongInfo item;
        private LoadType loadType;
        private CoverLoadCallback listener;

        public CoverImageListener(LoadType loadType, SongInfo item, CoverLoadCallback completeListener) {
            this.item = item;
            this.loadType = loadType;
            this.listener = completeListener;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            log("  [onLoadingFailed()] <imageUri=" + imageUri + ", failReason.getType()=" + failReason.getType() + ">");

            if (listener != null) {
                listener.onCoverLoadFailed(loadType, item);
            }

            super.onLoadingFailed(imageUri, view, failReason);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            log("  [onLoadingCancelled()] <imageUri=" + imageUri + ">");

            if (listener != null) {
                listener.onCoverLoadFailed(loadType, item);
            }
            super.onLoadingCancelled(imageUri, view);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            log("  [onLoadingComplete()] <imageUri=" + imageUri + ">");

            // With no current item this returns before either callback runs, so no end tip or
            // now-playing update follows this load.
            if (item == null || currentItem == null) {
                return;
            }

            if (MusicUtils.isBitmapValid(loadedImage)) {

                // Only a load for the current key updates coverUri. The bitmap is still saved and
                // passed to the callback for any key, where notifyThumbFinished filters it.
                if (item.getKey().equalsIgnoreCase(currentItem.getKey())) {
                    switch (loadType) {
                        case LOCAL:
                            coverUri = item.getCoverThumbUri();
                            break;

                        case HUGE:
                            coverUri = item.getHugeUri();
                            break;

                        case BIG:
                            coverUri = item.getBigUri();
                            break;
                        case SEARCH:
                            coverUri = item.getSearchUri();
                            break;
                    }
                }

                // Saves the loaded bitmap as a thumbnail keyed by the item's artist, album and
                // song, without blocking this callback.
                AlbumCoverManager.this.storeThumbToDisk(CoverType.COVER_THUMB, item.getArtist(), item.getAlbum(),
                        item.getSong(), loadedImage);

                if (listener != null) {
                    listener.onCoverLoaded(item, loadedImage);
                }

            } else {
                if (listener != null) {
                    listener.onCoverLoadFailed(loadType, item);
                }
            }
        }

    }

    public class CoverLoadCallback {
        public void onCoverLoaded(SongInfo item, Bitmap bitmap) {
            log("  [onCoverLoadSuccess()] <item=" + item + ", bitmap=" + bitmap + ">");
            if (MusicUtils.isBitmapValid(bitmap)) {
                // The remote-size copy becomes smallCover and the unscaled bitmap becomes
                // largeCover, and then the tip ends with hasBitmap true.
                Bitmap tBitmap = Bitmap.createScaledBitmap(bitmap, remoteWidth, remoteHeight, true);

                notifyThumbFinished(item, tBitmap, bitmap);

                sendCoverTip(false, true);
            } else {
                notifyThumbFinished(item, null, null);

                sendCoverTip(false, false);
            }
        }

        public void onCoverLoadFailed(LoadType loadType, SongInfo item) {
            log("  [onCoverLoadFailure()] <loadType=" + loadType + ", item=" + item + ">");

            // Fallback chain: LOCAL goes to HUGE, HUGE and BIG go to SEARCH, and SEARCH is final.
            // Each step past LOCAL needs isSyncLyricsCover; without it the chain ends with no
            // bitmap and the tip is closed.
            switch (loadType) {
                case LOCAL:
                    // Finishing as empty before trying online sources clears the previous track's
                    // cover and broadcasts an update when one was shown, so views do not keep the
                    // old image while later steps run.
                    notifyThumbFinished(item, null, null);

                    if (!isSyncLyricsCover(context)) {
                        notifyThumbFinished(item, null, null);

                        sendCoverTip(false, false);
                    } else {
                        loadHugeCover(item);
                    }
                    break;
                case HUGE:
                    if (!isSyncLyricsCover(context)) {
                        notifyThumbFinished(item, null, null);

                        sendCoverTip(false, false);
                    } else {
                        loadSearchCover(item);
                    }
                    break;

                case BIG:
                    if (!isSyncLyricsCover(context)) {
                        notifyThumbFinished(item, null, null);

                        sendCoverTip(false, false);
                    } else {
                        loadSearchCover(item);
                    }
                    break;
                case SEARCH:
                    // SEARCH is the last step, so the cover is finished as empty and the tip ends.
                    notifyThumbFinished(item, null, null);

                    sendCoverTip(false, false);
                    break;

            }
        }
    }

    /**
     * A null item only prints a stack trace. Otherwise the bitmaps change only when there is no
     * current item or the keys match case-insensitively.
     */
    private void notifyThumbFinished(SongInfo tItem, Bitmap bitmap, Bitmap bigBitmap) {
        log("[notifyThumnailFinished()] <tItem=" + tItem + ", bitmap=" + bitmap + ">");
        if (tItem == null) {
            new Throwable().printStackTrace();
        } else {
            boolean valid = true;
            if (currentItem == null || tItem.getKey().equalsIgnoreCase(currentItem.getKey())) {
                log("[notifyThumnailFinished()] " + "< ImageViews will be refresh... >");

                // Skips the update when there was no small cover and there still is none. For
                // example, an old cover with a null result clears both bitmaps and broadcasts,
                // while no old cover with a null result sends nothing.
                if (smallCover == null && bitmap == null) {
                    valid = false;
                }

                if (valid) {
                    if (bitmap == null) {
                        smallCover = null;
                        largeCover = null;
                    } else {
                        smallCover = bitmap;
                        largeCover = bigBitmap;
                    }

                    sendNowPlayingUpdate(false);

                }
            }

        }
    }

    /**
     * Saves only valid bitmaps. Any exception from CoverManager is printed and swallowed so that
     * the load callback still completes.
     */
    private void storeThumbToDisk(CoverType imageType, String artistName, String albumName, String songName, Bitmap bitmap) {
        log("[storeThumnailToDisk()] <artistName=" + artistName + ", albumName=" + albumName + ", bitmap="
                + MusicUtils.isBitmapValid(bitmap) + ">");

        if (MusicUtils.isBitmapValid(bitmap)) {
            try {
                CoverManager imageManager = CoverManager.getInstance(context);

                CoverEntry entry = new CoverEntry();
                entry.setImageType(CoverType.COVER_THUMB);
                entry.setArtistName(artistName);
                entry.setAlbumName(albumName);
                entry.setSongName(songName);
                imageManager.saveThumbnailAsync(entry, bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void log(String info) {
        // Static so that the static isSyncLyricsCover can log through it.
        LogHelper.info(TAG, info);
    }

}
