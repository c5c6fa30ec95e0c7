/*
 * Keeps the cover images of the radio song now playing and hands them to the lock screen, the
 * desktop widget and remote-control metadata. A broadcast receiver builds a SongInfo from each
 * radio intent. When the song key changes, it starts a chain of attempts: the local thumbnail URI
 * first, then the online huge URI, then a lyric-picture or artist-avatar search. The online steps
 * run only when isSyncLyricsCover allows. Each attempt reports through CoverLoadingListener to
 * CoverLoadCallback, which calls notifyThumbnailFinished; that method swaps the shared bitmaps
 * only for the current song and broadcasts a refresh. getInstance must run before anything else,
 * and registerThumbnailReceiver must run before any cover is loaded.
 */
package com.lenovo.music.business.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.manager.SearchRepository;
import com.lenovo.music.onlinesource.callback.SearchCallbacks;
import com.lenovo.music.onlinesource.model.Channel3;
import com.lenovo.music.onlinesource.model.ChannelList;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.utils.BitmapUtils;
import com.lenovo.music.utils.MusicUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;

public class RadioCoverManager {

    private final static String TAG = "RadioCoverManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile RadioCoverManager instance;
    private ImageLoader imageLoader;
    private Context context;
    /**
     * The song whose cover is being loaded or shown. Results for any other key are ignored when
     * the cached bitmaps are replaced.
     */
    private SongInfo currentItem;
    /**
     * Copy of the loaded image scaled to the remote photo size; it is recycled when replaced in
     * notifyThumbnailFinished.
     */
    private Bitmap thumbnailBitmap; // 小图
    /**
     * The loaded image at its decoded size; it is returned as-is by getLockScreenCover and
     * recycled when replaced.
     */
    private Bitmap coverBitmap; // 大图
    private int remotePhotoWidth;
    private int remotePhotoHeight;
    private int widgetPhotoWidth;
    private int widgetPhotoHeight;
    private int lockScreenPicWidth;
    private int lockScreenPicHeight;
    /**
     * First channel of the last successful lyric picture search; it is written on a worker thread
     * and read on another.
     */
    private Channel3 searchPicInfo;
    /**
     * URI of the last successful load for the current item; null from the start of a local load
     * until something succeeds.
     */
    private String currentCoverUri;
    /**
     * Posts search results to the main looper; recycle sets it to null, after which pending search
     * results are dropped.
     */
    private Handler handler;

    private RadioCoverManager() {
        imageLoader = ImageLoader.getInstance();
        handler = new Handler(Looper.getMainLooper());
    }

    /** 获取实例 */
    public static RadioCoverManager getInstance(Context context) {

        // Double-checked locking; the context argument is used only by the call that creates the
        // instance, and later calls ignore it.
        if (instance == null) {
            synchronized (RadioCoverManager.class) {
                if (instance == null) {
                    instance = new RadioCoverManager();
                    instance.context = context;
                    // getDimension returns pixels as a float, and the cast truncates any fraction.
                    instance.remotePhotoWidth = (int) context.getResources().getDimension(R.dimen.remote_photo_width);
                    instance.remotePhotoHeight = (int) context.getResources().getDimension(R.dimen.remote_photo_height);

                    instance.widgetPhotoWidth = (int) context.getResources().getDimension(R.dimen.widget_photo_width);
                    instance.widgetPhotoHeight = (int) context.getResources().getDimension(R.dimen.widget_photo_height);

                    instance.lockScreenPicWidth = (int) context.getResources().getDimension(R.dimen.lock_screen_pic_width);
                    instance.lockScreenPicHeight = (int) context.getResources().getDimension(R.dimen.lock_screen_pic_height);

                    // init image loader
                    instance.initImageLoader(context);
                }
            }
        }
        return instance;
    }

    /** 释放实例 */
    public static void release() {
        // Clears only the static reference; the next getInstance builds a new instance and
        // reconfigures the image loader.
        instance = null;
        System.gc();
    }

    /** 初始化加载图片框架 */
    private void initImageLoader(Context context) {
        // If the shared loader is already set up, only its memory-cache size limit is changed to
        // the remote photo size, and the rest of its configuration stays.
        if (null != imageLoader && imageLoader.isInited()) {
            ImageLoaderCompat.resetMemoryCacheExtraOptions(imageLoader, remotePhotoWidth, remotePhotoHeight);
        } else {
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
            // Below-normal thread priority, FIFO task order, a 100 MB disc cache, and a 5 MB
            // memory cache holding one size per image.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.FIFO)
                    .discCacheSize(100 * 1024 * 1024).memoryCacheSize(5 * 1024 * 1024)
                    .memoryCacheExtraOptions(remotePhotoWidth, remotePhotoHeight).build();

            // destroy runs before init so that init applies this configuration; any exception from
            // destroy is swallowed.
            try {
                imageLoader.destroy();
            } catch (Exception e) {
                // Ignore
            }
            imageLoader.init(config);
        }
    }

    /**
     * Frees both cached bitmaps and the loader's memory cache; afterwards getWidgetCover and
     * getLockScreenCover return null until a new load finishes.
     */
    public void recycle() {
        if (thumbnailBitmap != null) {
            thumbnailBitmap.recycle();
        }
        thumbnailBitmap = null;

        if (coverBitmap != null) {
            coverBitmap.recycle();
        }
        coverBitmap = null;

        handler = null;

        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
        }
    }

    /** ======================================== 远程view ======================================== */
    /** 应用专辑图片到蓝牙远程客户端界面 */
    public void applyRemoteCover(RemoteControlClient.MetadataEditor editor, int key, int defaultResId) {
        // Without an editor there is nothing to update.
        if (editor == null) {
            return;
        }

        Bitmap mTemp = null;
        // A valid cover is scaled to the lock screen size; otherwise null is put, which removes
        // any artwork shown before.
        if (MusicUtils.isBitmapValid(coverBitmap)) {
            mTemp = Bitmap.createScaledBitmap(coverBitmap, lockScreenPicWidth, lockScreenPicHeight, true);
        }

        editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, mTemp);
    }

    /** ---------------------------------------- 桌面 Widget ---------------------------------------- */
    /** 应用专辑图片到桌面Widget */
    public Bitmap getWidgetCover() {

        // Each call makes a new scaled bitmap from the thumbnail, owned by the caller; the result
        // is null when no valid thumbnail is cached.
        Bitmap mTemp = null;
        if (MusicUtils.isBitmapValid(thumbnailBitmap)) {
            mTemp = Bitmap.createScaledBitmap(thumbnailBitmap, widgetPhotoWidth, widgetPhotoHeight, true);
        }
        return mTemp;
    }

    /** ---------------------------------------- 锁屏 ---------------------------------------- */
    /** 应用专辑图片到锁屏界面 */
    public Bitmap getLockScreenCover() {

        // Returns the shared cover itself, not a copy, so it becomes recycled once
        // notifyThumbnailFinished replaces it.
        Bitmap mTemp = null;
        if (MusicUtils.isBitmapValid(coverBitmap)) {
            mTemp = coverBitmap;
        }
        return mTemp;
    }

    /** ---------------------------------------- 专辑图片加载 ---------------------------------------- */
    /** 锁屏;蓝牙;通知栏等图片的加载 */
    private BroadcastReceiver thumbnailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log("[onReceive()] <intent=" + intent + ">");
            if (intent != null) {

                // buildItemFromIntent always returns an item, so the key being empty is what
                // decides between loading and clearing.
                SongInfo mItem = buildItemFromIntent(intent);
                if (mItem != null && !TextUtils.isEmpty(mItem.getKey())) {
                    // Keys are compared ignoring case, so repeated broadcasts for the same song do
                    // not restart the load chain.
                    if (currentItem == null || !currentItem.getKey().equalsIgnoreCase(mItem.getKey())) {
                        currentItem = mItem;
                        loadLocalCover(mItem);
                    }
                } else {
                    // 清空缓存
                    thumbnailBitmap = null;
                    // The references are dropped without recycling and without a refresh
                    // broadcast.
                    coverBitmap = null;
                    currentItem = null;
                    currentCoverUri = null;
                    log("[mThumnailReceiver.onReceive()] [Warning!] <action=" + intent.getAction() + ", item=" + mItem + ">");
                }
            }
        }
    };

    /** 注册锁屏缩略图广播接收器 */
    public void registerThumbnailReceiver() {
        // All three radio actions (metadata change, real music fetched, service created) lead to
        // the same reload check.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.lenovo.music.radio.metachanged_action");
        mFilter.addAction("com.lenovo.music.radio.getrealmusic_action");
        mFilter.addAction("com.lenovo.music.radio.servicecreated_action");
        context.registerReceiver(thumbnailReceiver, mFilter);
    }

    /** 注销锁屏缩略图广播接收器 */
    public void unregisterThumbnailReceiver() {
        // Android throws IllegalArgumentException if the receiver is not registered, so calls must
        // pair with registerThumbnailReceiver.
        context.unregisterReceiver(thumbnailReceiver);
    }

    /**
     * Chooses which URI is recorded on success and which fallback comes after a failure; the load
     * methods here start only LOCAL, HUGE and SEARCH.
     */
    public enum LoadType {
        LOCAL, HUGE, BIG, SEARCH
    };

    /** 1.加载本地图片 */
    private void loadLocalCover(SongInfo tItem) {
        // Reset so that getCurrentCoverUri reports nothing until one of the chain's loads
        // succeeds.
        currentCoverUri = null;
        log("[Local][loadCoverThumnailByLocalUri()] <item=" + tItem + "|" + tItem.getCoverThumbUri() + ">");
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The bitmaps are cached on disc and in memory, and decoding subsamples by an integer
        // factor to save memory.
        builder.bitmapConfig(BitmapUtils.getDefaultConfig());
        builder.cacheOnDisc();
        builder.cacheInMemory();
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);

        DisplayImageOptions mDisplayOptions = builder.build();
        imageLoader.loadImage(tItem.getCoverThumbUri(), mDisplayOptions,
                new CoverLoadingListener(LoadType.LOCAL, tItem, new CoverLoadCallback()));
    }

    /** 2.加载在线图片_hugeUri */
    private void loadHugeCover(SongInfo tItem) {
        log("[Huge][loadCoverThumnailByHugeUri()] <tItem=" + tItem + "|" + tItem.getHugeUri() + ">");
        // Uses the loader's default display options, unlike the local load.
        imageLoader.loadImage(tItem.getHugeUri(), new CoverLoadingListener(LoadType.HUGE, tItem, new CoverLoadCallback()));
    }

    /** 3.加载搜索图片 */
    private void loadSearchCover(final SongInfo tItem) {
        // The repository call runs on its own thread, so this method returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchRepository searchManager = ManagerFactory.getInstance(context).getSearchRepository(context);
                // 获取歌词图片
                searchManager.getLyricPic(context, tItem.getSong(), tItem.getArtist(), new SearchCallbacks.LrcPicListCallback() {
                    @Override
                    public void onGetLrcPicList(ChannelList list) {
                        // Only error code 50000 continues, with the first channel; any other code
                        // ends the chain without a notification.
                        if (list.getErrorCode() == 50000) {
                            searchPicInfo = list.getChannels().get(0);
                            // resolveSearchCoverUri may call searchArtistAvatar, so it runs on a worker
                            // thread. The result is then posted to the main looper before
                            // loadImage is called.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final String finalUri = resolveSearchCoverUri(searchPicInfo, tItem);
                                    tItem.setSearchUri(finalUri);
                                    // A null handler means recycle already ran, so the result is
                                    // dropped.
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                imageLoader.loadImage(finalUri, new CoverLoadingListener(LoadType.SEARCH, tItem, new CoverLoadCallback()));
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Prefers the channel's getPicS1000 URI and falls back to searching the artist's avatar when
     * it is empty; the result can still be empty.
     */
    private String resolveSearchCoverUri(Channel3 mLrcPic, SongInfo tItem) {
        SearchRepository searchManager = ManagerFactory.getInstance(context).getSearchRepository(context);
        String finalUri = null;
        if (mLrcPic != null) {
            finalUri = mLrcPic.getPicS1000();
        }

        if(TextUtils.isEmpty(finalUri)) {
            finalUri = searchManager.searchArtistAvatar(tItem.getArtist());
        }

        log("[Search][loadCoverThumnailBySearchUri()] <tItem=" + tItem + "|" + finalUri + ">");

        return finalUri;
    }

    /** 获取当前图片的uri */
    public String getCurrentCoverUri() {
        return currentCoverUri;
    }

    /** 回调 */
    public class CoverLoadCallback {

        /** onCoverLoadSuccess */
        public void onCoverLoaded(SongInfo item, Bitmap bitmap) {
            log("  [onCoverLoadSuccess()] <item=" + item + ", bitmap=" + bitmap + ">");
            if (MusicUtils.isBitmapValid(bitmap)) {
                // Division by 1 leaves the size unchanged; for example, a 1000x1000 load with a
                // 200x200 remote size yields a 200x200 thumbnail, and the 1000x1000 original
                // becomes the cover.
                Bitmap tBitmap = Bitmap.createScaledBitmap(bitmap, remotePhotoWidth / 1, remotePhotoHeight / 1, true);
                notifyThumbnailFinished(item, tBitmap, bitmap);
            } else {
                // Notifying with nulls clears any cached images for the current song.
                notifyThumbnailFinished(item, null, null);
            }
        }

        /** onCoverLoadFailure */
        public void onCoverLoadFailed(LoadType loadType, SongInfo item) {
            log("  [onCoverLoadFailure()] <loadType=" + loadType + ", item=" + item + ">");

            // Each online fallback step asks isSyncLyricsCover again, so losing the network
            // midway ends the chain with a null notification instead of trying the next source.
            switch (loadType) {
            case LOCAL:
                // The old images are cleared first, so a later offline check finds nothing cached
                // and its null notification does nothing.
                notifyThumbnailFinished(item, null, null);
                // 从服务器获取图片
                boolean isSync = isSyncLyricsCover(context);
                if (isSync) {
                    loadHugeCover(item);
                } else {
                    notifyThumbnailFinished(item, null, null);
                }
                break;
            case HUGE:
                isSync = isSyncLyricsCover(context);
                if (isSync) {
                    loadSearchCover(item);
                } else {
                    notifyThumbnailFinished(item, null, null);
                }
                break;
            case BIG:
                isSync = isSyncLyricsCover(context);
                if (isSync) {
                    loadSearchCover(item);
                } else {
                    notifyThumbnailFinished(item, null, null);
                }
                break;
            // Search is the last source; failing it ends the chain with cleared images.
            case SEARCH:
                notifyThumbnailFinished(item, null, null);
                break;
            }
        }

    }

    /**
     * Each request gets its own listener, so an asynchronous result can be matched to the item and
     * step that started it.
     */
    public class CoverLoadingListener extends SimpleImageLoadingListener {
        private SongInfo item;
        private LoadType loadType;
        private CoverLoadCallback callback;

        public CoverLoadingListener(LoadType loadType, SongInfo item, CoverLoadCallback completeListener) {
            this.item = item;
            this.loadType = loadType;
            this.callback = completeListener;
        }

        /** 图片加载 */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            log("  [onLoadingComplete()] <imageUri=" + imageUri + ">");
            // If currentItem was cleared in the meantime, the result is ignored and no callback
            // runs, which ends the chain.
            if (item != null && currentItem != null) {
                if (MusicUtils.isBitmapValid(loadedImage)) {
                    // set current cover uri
                    if (item.getKey().equals(currentItem.getKey())) {
                        switch (loadType) {
                        case LOCAL:
                            currentCoverUri = item.getCoverThumbUri();
                            break;
                        case HUGE:
                            currentCoverUri = item.getHugeUri();
                            break;
                        case BIG:
                            currentCoverUri = item.getBigUri();
                            break;
                        case SEARCH:
                            currentCoverUri = item.getSearchUri();
                            break;
                        }
                    }

                    // store album thumbnail to disk cache
                    storeThumbnailToDisk(CoverManager.CoverType.COVER_THUMB, item.getArtist(), item.getAlbum(), item.getSong(), loadedImage);
                    if (callback != null) {
                        callback.onCoverLoaded(item, loadedImage);
                    }

                } else {
                    if (callback != null) {
                        callback.onCoverLoadFailed(loadType, item);
                    }
                }

                // When a view is given, its current bitmap drawable is recycled; the cast assumes
                // the view is an ImageView.
                if (view != null) {
                    Drawable d = ((ImageView) view).getDrawable();
                    if (d != null && d instanceof BitmapDrawable) {
                        Bitmap temp = ((BitmapDrawable) d).getBitmap();
                        if (temp != null) {
                            temp.recycle();
                        }
                    }
                }
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Any loader failure moves the chain to the next source for this load type.
            super.onLoadingFailed(imageUri, view, failReason);
            log("  [onLoadingFailed()] <imageUri=" + imageUri + ", failReason.getType()=" + failReason.getType() + ">");
            if (callback != null) {
                callback.onCoverLoadFailed(loadType, item);
            }
        }
    }

    private SongInfo buildItemFromIntent(Intent intent) {

        SongInfo tItem = new SongInfo(context);
        // Online URIs are copied only when the current music has a non-empty songId; otherwise
        // only the local load has a URI to try.
        tItem.setOnline(true);

        // take the online picture uris from the music currently playing
        Music2 temp = RadioServiceHolder.getCurrentMusic();
        if (temp != null && !TextUtils.isEmpty(temp.songId)) {
            tItem.setHugeUri(temp.picHuge);
            tItem.setBigUri(temp.picBig);
        }

        String artistName = intent.getStringExtra("artist_name");
        String albumName = intent.getStringExtra("album_name");
        String songName = intent.getStringExtra("song_name");
        // Empty intent extras fall back to the radio service's current artist, album and title.
        if (TextUtils.isEmpty(artistName)) {
            artistName = RadioServiceHolder.getArtistName();
        }
        if (TextUtils.isEmpty(albumName)) {
            albumName = RadioServiceHolder.getAlbumName();
        }
        if (TextUtils.isEmpty(songName)) {
            songName = RadioServiceHolder.getTitle();
        }

        tItem.setInfo(artistName, albumName, songName);
        // The album id is -1 when the intent has no "album_id" extra.
        long id = intent.getLongExtra("album_id", -1);
        tItem.setAlbumId(id);
        tItem.setSong(songName);

        Log.i(TAG, "artistName=" + artistName + ", albumName=" + albumName + ", songName=" + songName);
        return tItem;
    }

    /** 是否下载歌词封面用于展示 */
    public static boolean isSyncLyricsCover(Context context) {
        // Returns false when online features are off or no network is up. With the Wi-Fi-only
        // setting only Wi-Fi counts; otherwise Wi-Fi or mobile data is enough.
        boolean isSync = false;
        if (!MusicApp.getAppEnvironment().isOnlineEnabled()) {
            return isSync;
        }
        boolean connected = MusicUtils.isNetworkAvailable(context);
        if (connected) {
            if (MusicApp.getSettings().isOnlineListenOnlyWifi()) { // 仅wifi
                if (MusicUtils.isWifiNetworkAvailable(context)) {
                    isSync = true;
                }
            } else {
                if (MusicUtils.isWifiNetworkAvailable(context) || MusicUtils.isMobileNetworkAvailable(context)) {
                    isSync = true;
                }
            }
        }
        log("[isSyncLyricsCover()] <isSync=" + isSync + ">");
        return isSync;
    }

    private void notifyThumbnailFinished(SongInfo tItem, Bitmap bitmap, Bitmap mbitmap) {
        log("[notifyThumnailFinished()] <tItem=" + tItem + ", bitmap=" + bitmap + ">");
        if (tItem == null) {
            // A null item only prints a stack trace, and nothing else changes.
            new Throwable().printStackTrace();
        } else if (currentItem == null || tItem.getKey().equalsIgnoreCase(currentItem.getKey())) {
            // replace the cached images
            log("[notifyThumnailFinished()] < ImageViews will be refresh... >");
            // When both the old thumbnail and the new one are null, nothing happens and no refresh
            // is broadcast.
            if (thumbnailBitmap != null || bitmap != null) {
                if (bitmap == null) {
                    // A null result drops the references without recycling them.
                    thumbnailBitmap = null;
                    coverBitmap = null;
                } else {
                    // Old bitmaps are recycled before the new pair is stored, which frees their
                    // memory at once.
                    if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
                        thumbnailBitmap.recycle();
                        thumbnailBitmap = null;
                    }
                    if (coverBitmap != null && !coverBitmap.isRecycled()) {
                        coverBitmap.recycle();
                        coverBitmap = null;
                    }
                    thumbnailBitmap = bitmap;
                    coverBitmap = mbitmap;
                }

                // Tells listeners to read the new images through the getters.
                Intent updateIntent = new Intent("ACTION_UPDATE_NOWPLAYING_THUMNAIL");
                context.sendBroadcast(updateIntent);
            }

        }
    }

    public static void log(String info) {
        Log.i(TAG, info);

    }

    /** 保存图片 */
    private void storeThumbnailToDisk(CoverManager.CoverType imageType, String artistName, String albumName, String songName, Bitmap bitmap) {
        log("[storeThumnailToDisk()] <artistName=" + artistName + ", albumName=" + albumName + ", bitmap=" + MusicUtils.isBitmapValid(bitmap) + ">");
        if (MusicUtils.isBitmapValid(bitmap)) {
            try {
                CoverManager imageManager = CoverManager.getInstance(context);
                CoverManager.CoverEntry entry = new CoverManager.CoverEntry();
                entry.setImageType(imageType);
                entry.setArtistName(artistName);
                entry.setAlbumName(albumName);
                entry.setSongName(songName);
                String localPath = imageManager.buildImagePath(entry);

                // Saves only when no file exists yet at the built path, so an existing thumbnail
                // is never overwritten.
                if (new File(localPath).exists()) {
                } else {
                    imageManager.saveThumbnailAsync(entry, bitmap);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
