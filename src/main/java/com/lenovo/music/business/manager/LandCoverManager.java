/*
 * Finds a cover image for a SongInfo by trying sources in turn through ImageLoader: the local
 * thumbnail uri, then the huge uri, then an online lyric-picture search whose result gives the
 * search uri. loadLocalCover starts the chain and must run first, because it sets the context, the
 * main-thread handler and the loader that the later steps use. Each load gets a
 * CoverLoadingListener, which records the loaded uri as the item's cover path, stores a valid
 * bitmap to disk through CoverManager and reports to a CoverLoadCallback. That callback either
 * moves to the next source or ends the chain by passing the item to the listener set by
 * setListener, with or without a cover.
 */
package com.lenovo.music.business.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lenovo.music.MusicApp;
import com.lenovo.music.business.manager.CoverManager.CoverEntry;
import com.lenovo.music.business.manager.CoverManager.CoverType;
import com.lenovo.music.onlinesource.callback.SearchCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.manager.SearchRepository;
import com.lenovo.music.onlinesource.model.Channel3;
import com.lenovo.music.onlinesource.model.ChannelList;
import com.lenovo.music.utils.BitmapUtils;
import com.lenovo.music.utils.MusicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;

public class LandCoverManager {
    private Context context;
    private Handler handler;
    /**
     * Replaced by the loader passed to loadLocalCover, which the later steps of the chain reuse.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public interface CoverLoadListener {
        void onCoverReady(SongInfo tItem);
    }

    /**
     * Decides what follows each load: a success or a final failure notifies the listener, and
     * other failures start the next source.
     */
    public class CoverLoadCallback {
        public void onCoverLoadSuccess(final SongInfo tItem, Bitmap bitmap) {
            log("  [onCoverLoadSuccess()] <item=" + tItem + ", bitmap=" + bitmap + ">");
            // notifyThumbnailFinished only logs the bitmaps, so the listener learns the result
            // only through the item's cover path.
            if (MusicUtils.isBitmapValid(bitmap)) {
                Bitmap tBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),true);
                notifyThumbnailFinished(tItem,tBitmap,bitmap);
            } else {
                notifyThumbnailFinished(tItem, null, null);
            }
        }

        /**
         * Failure order is LOCAL, then HUGE, then SEARCH; BIG also goes on to SEARCH. Every step
         * after LOCAL runs only while isSyncLyricsCover allows network use. Otherwise the chain
         * ends here and the listener is still notified. A SEARCH failure always ends the chain.
         */
        public void onCoverLoadFailure(LoadType loadType, SongInfo tItem) {
            log("  [onCoverLoadFailure()] <loadType=" + loadType + ", item=" + tItem + ">");

            switch (loadType) {
            case LOCAL:
                if (isSyncLyricsCover(context)) {
                    loadHugeCover(tItem);
                } else {
                    notifyThumbnailFinished(tItem, null, null);
                }
                break;
            case HUGE:
                if (isSyncLyricsCover(context)) {
                    loadOnlineCover(tItem);
                } else {
                    notifyThumbnailFinished(tItem, null, null);
                }
                break;
            case BIG:
                if (isSyncLyricsCover(context)) {
                    loadOnlineCover(tItem);
                } else {
                    notifyThumbnailFinished(tItem, null, null);
                }
                break;
            case SEARCH:
                notifyThumbnailFinished(tItem, null, null);
                break;
            default:
                break;
            }
        }
    }

    public enum LoadType {
        LOCAL,HUGE,BIG,SEARCH
    }

    public class CoverLoadingListener extends SimpleImageLoadingListener {
        private SongInfo item;
        private LoadType loadType;
        private CoverLoadCallback completeListener;

        /**
         * One listener serves one load; loadType tells the callback which source just finished so
         * it can pick the next one.
         */
        public CoverLoadingListener(LoadType loadType, SongInfo tItem,
            CoverLoadCallback completeListener) {
            this.item = tItem;
            this.loadType = loadType;
            this.completeListener = completeListener;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            log("  [onLoadingComplete()] <imageUri=" + imageUri + ">");

            // With a null item the result is dropped and no callback runs, so the chain stops
            // without notifying anyone.
            if (item != null) {
                // The cover path is set only for a valid bitmap, to the uri of the source that
                // produced it; for example, after a HUGE load it becomes the huge uri.
                if (MusicUtils.isBitmapValid(loadedImage)) {
                    switch (loadType) {
                    case LOCAL:
                        item.setCoverPath(item.getCoverThumbUri());
                        break;
                    case HUGE:
                        item.setCoverPath(item.getHugeUri());
                        break;
                    case BIG:
                        item.setCoverPath(item.getBigUri());
                        break;
                    case SEARCH:
                        item.setCoverPath(item.getSearchUri());
                    default:
                        break;
                    }
                }

                // Called even for an invalid bitmap, which storeThumbnailToDisk then skips;
                // onCoverLoadSuccess is still reached and notifies the listener with no bitmap.
                storeThumbnailToDisk(CoverType.COVER_THUMB, 
                    item.getArtist(), item.getAlbum(), item.getSong(), loadedImage);
                if (completeListener != null) {
                    completeListener.onCoverLoadSuccess(item, loadedImage);
                }
            }
        }
        
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // The loadType, not the failure reason, picks the next step; failReason is only
            // logged.
            super.onLoadingFailed(imageUri, view, failReason);
            log("  [onLoadingFailed()] <imageUri=" + imageUri + ", failReason.getType()="
                + failReason.getType() + ">");
            
            if (completeListener != null) {
                completeListener.onCoverLoadFailure(loadType, item);
            }
        }
    }

    /**
     * The listener is called without a null check, so setListener must run before any chain can
     * finish.
     */
    public void dispatchToListener(SongInfo tItem, CoverLoadListener listener) {
        listener.onCoverReady(tItem);
    }

    private CoverLoadListener listener;

    public void setListener(CoverLoadListener listener) {
        this.listener = listener;
    }

    public void loadLocalCover(final SongInfo tItem, Context conText,
        final ImageLoader imageLoader) {
        // These fields are overwritten on every call and are read by loadHugeCover,
        // loadOnlineCover and the callbacks, so a second call on the same instance replaces them
        // for a chain that is still running.
        context = conText;
        handler = new Handler(Looper.getMainLooper());
        this.imageLoader = imageLoader;

        // A null item is only logged: no load starts and the listener is never called.
        if (tItem == null) {
            log("[Local][loadCoverThumnailByLocalUri()] <item=null>");
        } else {
            log("[Local][loadCoverThumnailByLocalUri()] <item=" + tItem + "|" + tItem.getCoverThumbUri() + ">");

            // Local covers use disc and memory caching and are downsampled by an integer factor.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.bitmapConfig(BitmapUtils.getDefaultConfig());
            builder.cacheOnDisc();
            builder.cacheInMemory();
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            final DisplayImageOptions mDisplayOptions = builder.build();

            // The load is posted to the main looper, so it starts on the main thread whatever
            // thread called this method.
            handler.post(new Runnable() {
                public void run() {
                    imageLoader.loadImage(tItem.getCoverThumbUri(), mDisplayOptions,
                        new CoverLoadingListener(LoadType.LOCAL, tItem,
                            new CoverLoadCallback()));
                }
            });
        }
    }

    private void loadHugeCover(final SongInfo tItem) {
        log("[Huge][loadCoverThumnailByHugeUri()] <tItem=" + tItem + "|" + tItem.getHugeUri() + ">");
        // Uses the loader's default display options, unlike the local load.
        imageLoader.loadImage(tItem.getHugeUri(), new CoverLoadingListener(LoadType.HUGE, tItem,
            new CoverLoadCallback()));
    }

    private void loadOnlineCover(final SongInfo tItem) {
        // The search runs off the calling thread. Its callback starts another thread for
        // searchCoverUri, which may make a second network query, and only the final image load is
        // posted back to the main thread.
        new Thread(new Runnable() {
            public void run() {
                SearchRepository searchManager = ManagerFactory.getInstance(context)
                    .getSearchRepository(context);
                searchManager.getLyricPic(context, tItem.getSong(), tItem.getArtist(),
                    new SearchCallbacks.LrcPicListCallback() {
                        public void onGetLrcPicList(ChannelList list) {
                            int reason = list.getErrorCode();
                            // Only error code 50000 is handled as a result. Any other code ends
                            // the chain and the listener is notified without a cover.
                            if (reason == 50000) {
                                // Takes the first channel, so it relies on the list holding at
                                // least one entry.
                                final Channel3 lrcPic = list.getChannels().get(0);
                                new Thread(new Runnable() {
                                    public void run() {
                                        final String finalUri = searchCoverUri(lrcPic, tItem);
                                        // The uri is stored on the item before the load so that a
                                        // successful SEARCH load can copy it into the cover path.
                                        tItem.setSearchUri(finalUri);
                                        handler.post(new Runnable() {
                                            public void run() {
                                                imageLoader.loadImage(finalUri,
                                                        new CoverLoadingListener(
                                                                LoadType.SEARCH, tItem,
                                                                new CoverLoadCallback()));
                                            }
                                        });
                                    }
                                }).start();
                            } else {
                                // Posted to the handler so that the listener is called on the main
                                // thread.
                                handler.post(new Runnable() {
                                    public void run() {
                                        notifyThumbnailFinished(tItem, null, null);
                                    }
                                });
                            }
                        }
                    });
            }
        }).start();
    }

    /**
     * Prefers getPicS1000 of the channel. When the channel is null, or that value is null or
     * empty, it falls back to searchArtistAvatar with the artist name, and that result is returned
     * as is even if it is empty.
     */
    private String searchCoverUri(final Channel3 mLrcPic, final SongInfo tItem) {
        SearchRepository searchManager = ManagerFactory.getInstance(context)
                .getSearchRepository(context);
        String bigUri = null;
        if (mLrcPic != null) {
            bigUri = mLrcPic.getPicS1000();
        }
        if (TextUtils.isEmpty(bigUri)) {
            bigUri = searchManager.searchArtistAvatar(tItem.getArtist());
        }
        log("[Search][loadCoverThumnailBySearchUri()] <tItem=" + tItem + "|" + bigUri + ">");
        return bigUri;
    }
    
    /**
     * Needs the sync setting on and some network. With wifi-only listening on, only wifi counts:
     * setting on, wifi off and mobile on gives false. With wifi-only off, either wifi or mobile
     * gives true. With the sync setting off it returns false without logging.
     */
    public static boolean isSyncLyricsCover(Context context) {
        boolean isSync = false;
        if (MusicApp.getSettings().isSyncLyricsCovers()) {
            if (MusicUtils.isNetworkAvailable(context)) {
                if (MusicApp.getSettings().isOnlineListenOnlyWifi()
                        && MusicUtils.isWifiNetworkAvailable(context)) {
                    isSync = true;
                } else if (!MusicApp.getSettings().isOnlineListenOnlyWifi()
                        && (MusicUtils.isWifiNetworkAvailable(context) || MusicUtils
                                .isMobileNetworkAvailable(context))) {
                    isSync = true;
                }
            }
            log("[isSyncLyricsCover()] <isSync=" + isSync + ">");
        }
        return isSync;
    }

    private void notifyThumbnailFinished(SongInfo tItem, Bitmap bitmap,  Bitmap bigBitmap) {
        log("[notifyThumnailFinished()] <tItem=" + tItem + ", bitmap=" + bitmap + ">");
        // A null item prints the current stack trace instead of calling the listener.
        if (tItem == null) {
            new Throwable().printStackTrace();
        } else {
            dispatchToListener(tItem,listener);
        }
    }

    /**
     * Store thumbnail to disk.
     * 
     * @param imageType Image type.
     * @param artistName Artist name.
     * @param albumName Album name.
     * @param songName Song name.
     * @param bitmap Bitmap to be stored.
     */
    private void storeThumbnailToDisk(CoverType imageType, String artistName, String albumName,
        String songName, Bitmap bitmap) {
        log("[storeThumnailToDisk()] <artistName=" + artistName + ", albumName="
            + albumName + ", bitmap=" + MusicUtils.isBitmapValid(bitmap) + ">");

        // Nothing is written for an invalid bitmap; the entry is built as COVER_THUMB, so the file
        // goes to the cover folder.
        if (MusicUtils.isBitmapValid(bitmap)) {
            try {
                CoverManager imageManager = CoverManager.getInstance(context);

                CoverEntry entry = new CoverEntry();
                entry.setImageType(CoverType.COVER_THUMB);
                entry.setArtistName(artistName);
                entry.setAlbumName(albumName);
                entry.setSongName(songName);
                String localPath = imageManager.buildImagePath(entry);
                // An image already saved under the path is kept. When all three names are empty,
                // buildImagePath returns null, the File constructor throws NullPointerException
                // and the catch below absorbs it, so nothing is saved.
                if (!new File(localPath).exists()) {
                    // The save runs on its own thread, so the listener may be notified before the
                    // file exists.
                    imageManager.saveThumbnailAsync(entry, bitmap);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void log(String info) {
        Log.i("LandCoverManager", info);
    }
}
