/*
 * Loads images into ImageViews through the shared Universal Image Loader singleton, and saves
 * downloaded artist photos to local storage through CoverManager. Construction reads the target
 * photo sizes from dimension resources, builds the listeners and displayers, and configures
 * ImageLoader. It initialises ImageLoader on first use, or only resets its memory-cache size
 * limits when it is already running. Each display request may record a URL-to-artist mapping, sets
 * the displayer on the one shared ArtistPhotoListener, and queues the load. When a load completes,
 * that listener draws the bitmap and, the first time that URL completes, passes it to the save
 * callback.
 */
package com.lenovo.music.business.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.CoverManager.CoverEntry;
import com.lenovo.music.business.manager.CoverManager.CoverType;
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
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An instance per caller, but the ImageLoader it wraps is process-wide, so the configuration done
 * here affects every other user of ImageLoader.getInstance().
 */
public class ListPhotoLoader {
    private static final String TAG = "ListPhotoLoader";

    /**
     * Taken from the singleton at field initialisation, before init configures it.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private RoundedBitmapDisplayer mDisplayers;//圆角化
    private SimpleBitmapDisplayer mSimpleDisplayer;
    private Context mContext;

    /**
     * Pixel sizes read from dimension resources. getDimension returns a float that the int cast
     * truncates, so 72.9 px becomes 72.
     */
    private int listPhotoWidth;
    private int listPhotoHeight;
    private int onlineTopicPhotoWidth;
    private int onlineTopicPhotoHeight;
    private int artistPhotoWidth;
    private int artistPhotoHeight;
    private int focusPhotoWidth;
    private int focusPhotoHeight;
    private int onlineTopicDetailPhotoWidth;
    private int onlineTopicDetailPhotoHeight;

    /**
     * One instance of each listener is shared by every request made through this loader.
     */
    private PhotoDisplayListener mPhotoListener;
    private ArtistPhotoListener mArtistListener;

    /**
     * Stores an artist photo in CoverManager as LIST_ARTIST_PHOTO. Album and song are set to ""
     * so the path depends on the artist alone. Invalid bitmaps and empty names are dropped, which
     * covers URLs that were never given an artist name, because the map lookup then yields null.
     */
    private ArtistBitmapCallback mSaveCallback = new ArtistBitmapCallback() {

        @Override
        public void onArtistBitmap(String artistName, Bitmap bitmap) {
            if (MusicUtils.isBitmapValid(bitmap) && !TextUtils.isEmpty(artistName)) {
                CoverManager manager = CoverManager.getInstance(mContext);
                CoverEntry entry = new CoverEntry();
                entry.setImageType(CoverType.LIST_ARTIST_PHOTO);
                entry.setArtistName(artistName);
                entry.setAlbumName("");
                entry.setSongName("");
                String imagePath = manager.buildImagePath(entry);
                manager.saveImage(CoverType.LIST_ARTIST_PHOTO, imagePath, bitmap);
                log("[saveBitmapToLocal()] <" + artistName + ", " + imagePath + ">");
            }
        }
    };

    /**
     * All setup happens in init, including the ImageLoader configuration. The application context
     * must be a MusicApp, or the cast in initImageLoader throws ClassCastException.
     */
    public ListPhotoLoader(Context context) {
        this.init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        mContext = context;

        // 图片4个圆角
        int mRoundPixels = context.getResources().getInteger(R.integer.list_photo_round_pixels);
        listPhotoWidth = (int) context.getResources().getDimension(R.dimen.list_photo_width);
        listPhotoHeight = (int) context.getResources().getDimension(R.dimen.list_photo_height);
        onlineTopicPhotoWidth = (int) context.getResources().getDimension(
                R.dimen.online_topic_photo_width);
        onlineTopicPhotoHeight = (int) context.getResources().getDimension(
                R.dimen.online_topic_photo_height);
        artistPhotoWidth = (int) context.getResources().getDimension(R.dimen.artist_photo_width);
        artistPhotoHeight = (int) context.getResources().getDimension(R.dimen.artist_photo_height);
        focusPhotoWidth = (int) context.getResources().getDimension(R.dimen.focus_photo_width);
        focusPhotoHeight = (int) context.getResources().getDimension(R.dimen.focus_photo_height);
        onlineTopicDetailPhotoWidth = (int) context.getResources().getDimension(
                R.dimen.online_topic_detial_photo_width);
        onlineTopicDetailPhotoHeight = (int) context.getResources().getDimension(
                R.dimen.online_topic_detial_photo_height);

        // The artist listener is wired to mSaveCallback once here, and every later display request
        // reuses it.
        mArtistListener = new ArtistPhotoListener();
        mArtistListener.setLoadCallback(mSaveCallback);
        mPhotoListener = new PhotoDisplayListener();
        mSimpleDisplayer = new SimpleBitmapDisplayer();
        mDisplayers = new RoundedBitmapDisplayer(mRoundPixels);

        initImageLoader(context);
    }

    private void initImageLoader(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Starts from the size MusicApp reports, then tries the Display methods getRealWidth and
        // getRealHeight by reflection. If only the height lookup fails, the real width is kept
        // together with MusicApp's height. Any failure is printed, not thrown.
        int maxWidth = ((MusicApp) context.getApplicationContext()).getWidth();
        int maxHeight = ((MusicApp) context.getApplicationContext()).getHeight();
        try {
            Method mGetRawH = display.getClass().getMethod("getRealWidth");
            maxWidth = (Integer) mGetRawH.invoke(display);
            mGetRawH = display.getClass().getMethod("getRealHeight");
            maxHeight = (Integer) mGetRawH.invoke(display);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An already initialised loader keeps its configuration, except for the memory-cache size
        // limits, which ImageLoaderCompat resets to the values just computed.
        if(ImageLoader.getInstance().isInited()) {
            ImageLoaderCompat.resetMemoryCacheExtraOptions(imageLoader, maxWidth, maxHeight);
        } else {
            // Sets a 100 MB disc cache with MD5 file names and a 5 MB memory cache (5 * 1024 *
            // 1024 = 5,242,880 bytes). Tasks run in FIFO order on threads of priority 3
            // (NORM_PRIORITY 5 minus 2), and only one decoded size per URI is kept in memory.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .discCacheSize(100 * 1024 * 1024)
                    .memoryCacheSize(5 * 1024 * 1024)
                    .memoryCacheExtraOptions(maxWidth, maxHeight)
                    .build();
            // Any exception from destroy is swallowed so that init is always reached.
            try {
                ImageLoader.getInstance().destroy();
            } catch (Exception e) {

            }
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * A URL is mapped to an artist only when an artist name is given and no album name is, so
     * album covers never reach the save callback with a name. The listener reads the displayer
     * field only when a load completes, so with overlapping requests the displayer in effect is
     * whichever call set it last.
     */
    private void doDisplayImage(ImageView imageView, String imageUrl, int defaultResId,
            boolean cacheOnDisc, String artistName, String albumName, BitmapDisplayer displayer) {
        log("[doDisplayImage()] <" + artistName + ", " + imageUrl + ", " + defaultResId + ">");
        if (TextUtils.isEmpty(albumName) && !TextUtils.isEmpty(artistName)) {
            mArtistListener.putArtistName(imageUrl, artistName);
        }
        mArtistListener.setDisplayer(displayer);
        imageLoader.displayImage(imageUrl, imageView,
                buildDisplayOptions(defaultResId, cacheOnDisc), mArtistListener);
    }

    /**
     * 图片框架展示图片策略
     */
    private DisplayImageOptions buildDisplayOptions(int defaultResId, boolean cacheOnDisc) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder(); // 创建默认配置
        builder.showStubImage(defaultResId);
        builder.showImageForEmptyUri(defaultResId);
        builder.showImageOnFail(defaultResId);
        builder.bitmapConfig(BitmapUtils.getDefaultConfig());
        builder.cacheInMemory();
        if (cacheOnDisc) {
            builder.cacheOnDisc();
        }
        builder.imageScaleType(ImageScaleType.EXACTLY);
        DisplayImageOptions mDisplayOptions = builder.build();
        
        return mDisplayOptions;
    }
    
    public int getOnlineTopicPhotoWidth() {
        return onlineTopicPhotoWidth;
    }

    public int getOnlineTopicPhotoHeight() {
        return onlineTopicPhotoHeight;
    }

    public int getFocusPhotoWidth() {
        return focusPhotoWidth;
    }

    /**
     * Forgets the seen URIs and the URL-to-artist mappings, so the next completion of any URL
     * counts as a first display and is saved again. Bitmaps already cached by ImageLoader stay.
     */
    public void clearCache() {
        log("[clearCache()] <------>");
        if (mArtistListener != null) {
            mArtistListener.clear();
        }
        if (mPhotoListener != null) {
            mPhotoListener.clear();
        }
    }
    
    /**
     * Only empties ImageLoader's memory cache. Unlike clearCache, it keeps the listeners' URI
     * lists and the artist map.
     */
    public void clearMemoryCache() {
        log("[clearMemeoryCache()] <------>");
        imageLoader.clearMemoryCache();
    }
    
    /**
     * Receives a bitmap together with the artist name associated with its URL, which may be null.
     */
    public interface ArtistBitmapCallback {
        public void onArtistBitmap(String artistName, Bitmap bitmap);
    }
    
    private void log(String info) {
        Log.i(TAG, info);
    }

    /**
     * Draws loaded bitmaps the same way ArtistPhotoListener does, but it calls its callback on
     * every load event with a null artist name. On start, cancel and failure it passes a null
     * bitmap.
     */
    private class PhotoDisplayListener extends SimpleImageLoadingListener {
        /**
         * Synchronized list of the URIs that have completed with a valid bitmap since the last
         * clear.
         */
        private final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());
        private ArtistBitmapCallback callback;
        private BitmapDisplayer displayer;

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ImageView imageView = (ImageView) view;
            if (MusicUtils.isBitmapValid(loadedImage)) {
                // contains on a LinkedList scans every URI seen since the last clear.
                boolean firstDisplay = !displayedUris.contains(imageUri);
                log("[onLoadingComplete()] <imageUrl=" + imageUri + ", firstDisplay=" + firstDisplay + ">");
                MusicUtils.scaleImageToView(loadedImage, imageView);
                if (displayer != null) {
                    displayer.display(loadedImage, imageView, null);
                }
                if (firstDisplay) {
                    displayedUris.add(imageUri);
                }
            }
            // Runs even when the bitmap is invalid, and passes that bitmap through unchanged.
            if (callback != null) {
                callback.onArtistBitmap(null, loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            super.onLoadingCancelled(imageUri, view);
            if (callback != null) {
                callback.onArtistBitmap(null, null);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            if (callback != null) {
                callback.onArtistBitmap(null, null);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            if (callback != null) {
                callback.onArtistBitmap(null, null);
            }
        }
        
        public void clear() {
            displayedUris.clear();
        }
    }

    private class ArtistPhotoListener extends SimpleImageLoadingListener {
        private final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());
        private ArtistBitmapCallback loadCallback;
        private BitmapDisplayer displayer;
        /**
         * Filled by doDisplayImage before each request and read when the load completes. There is
         * one entry per URL, so a later artist name for the same URL replaces the earlier one.
         */
        private Map<String, String> artistNames = new HashMap<String, String>();

        public void putArtistName(String url, String artistName) {
            artistNames.put(url, artistName);
        }

        public void setLoadCallback(ArtistBitmapCallback loadListener) {
            this.loadCallback = loadListener;
        }

        public void setDisplayer(BitmapDisplayer displayer) {
            this.displayer = displayer;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ImageView imageView = (ImageView) view;
            if (MusicUtils.isBitmapValid(loadedImage)) {
                boolean firstDisplay = !displayedUris.contains(imageUri);
                log("[onLoadingComplete()] <imageUrl=" + imageUri + ", firstDisplay=" + firstDisplay + ">");
                MusicUtils.scaleImageToView(loadedImage, imageView);
                if (displayer != null) {
                    displayer.display(loadedImage, imageView, null);
                }
                // The save callback fires only on the first valid completion of a URI since the
                // last clear. For example, a list row scrolled back into view that reloads the
                // same URL is drawn again but not saved again.
                if (firstDisplay) {
                    displayedUris.add(imageUri);
                    if (loadCallback != null) {
                        loadCallback.onArtistBitmap(artistNames.get(imageUri), loadedImage);
                    }
                }
            }
        }

        public void clear() {
            displayedUris.clear();
            artistNames.clear();
        }
    }

    /**
     * Displays with disc caching and the simple displayer. No artist or album name is passed, so
     * this request records no URL-to-artist mapping.
     */
    public void displayImage(ImageView imageView, String imageUrl, int defaultResId) {
        doDisplayImage(imageView, imageUrl, defaultResId, true, null, null, mSimpleDisplayer);
    }
}
