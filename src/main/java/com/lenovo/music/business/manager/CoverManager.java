/*
 * Writes cover and list bitmaps as JPEG files into two folders under the app cache path, and
 * builds the file path for a song's artist, album and song names. One lazily created instance is
 * shared; its constructor reads photo sizes from resources and creates the folders.
 * saveThumbnailAsync and saveImageAsync run saveEntryImage or saveImage on a new thread for each
 * call, and saveImage can also be called directly; both reach writeBitmapToFile only with a usable
 * bitmap and a non-empty path. buildImagePath turns a CoverEntry into a hashed file name, using
 * the cover folder for COVER_THUMB and the list folder for the other types.
 */
package com.lenovo.music.business.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.music.R;
import com.lenovo.music.onlinesource.util.FileNameHasher;
import com.lenovo.music.utils.MusicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CoverManager {
    private Context context;
    private int listPhotoWidth;
    private int listPhotoHeight;
    private int hugePhotoWidth;
    private int hugePhotoHeight;
    private int topicPhotoWidth;
    private int topicPhotoHeight;

    private static CoverManager instance;

    /**
     * Both folders come from MusicUtils.cachePath when the class loads; the trailing slash lets a
     * hashed name be appended directly.
     */
    private static final String rootDir = MusicUtils.cachePath;
    private static final String listDir = rootDir + "/list/";
    private static final String coverDir = rootDir + "/cover/";

    /**
     * Each key is the first part of the text hashed into a file name, so changing a key changes
     * where that type's images are looked up and saved.
     */
    public enum CoverType {
        LIST_ARTIST_PHOTO("ARTIST"), 
        LIST_ALBUM_PHOTO("ALBUM"), 
        LIST_RADIO_PHOTO("RADIO"), 
        LIST_TOPIC_PHOTO("TOPIC"), 
        COVER_THUMB("COVER");

        private String key;

        private CoverType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Lazily creates the single instance on the first call; later calls return it and ignore their
     * context argument.
     */
    public static CoverManager getInstance(Context context) {
        if (instance == null) {
            instance = new CoverManager(context);
        }
        return instance;
    }

    /**
     * Creates the list and cover folders when they are absent; it runs once, from the constructor,
     * so a folder removed later is not recreated here.
     */
    private void ensureDirectories() {
        File listDirTmp = new File(listDir);
        if (!listDirTmp.exists()) {
            listDirTmp.mkdirs();
        }
        File coverDirTmp = new File(coverDir);
        if (!coverDirTmp.exists()) {
            coverDirTmp.mkdirs();
        }
    }

    private CoverManager(Context context) {
        this.context = context;
        // getDimension returns pixels as a float and the cast truncates, so 120.7 becomes 120.
        listPhotoWidth = (int) context.getResources().getDimension(R.dimen.list_photo_width);
        listPhotoHeight = (int) context.getResources().getDimension(R.dimen.list_photo_height);
        hugePhotoWidth = (int) context.getResources().getDimension(R.dimen.huge_photo_width);
        hugePhotoHeight = (int) context.getResources().getDimension(R.dimen.huge_photo_height);
        topicPhotoWidth = (int) context.getResources().getDimension(
                R.dimen.online_topic_photo_width);
        topicPhotoHeight = (int) context.getResources().getDimension(
                R.dimen.online_topic_photo_height);
        // The folders must exist before writeBitmapToFile runs, because createNewFile creates a
        // file but not its parent folder.
        ensureDirectories();
    }

    /**
     * Store the image to local saved path asynchronously.
     * 
     * @param entry The image entry.
     * @param imgeBitmap The bitmap to be saved.
     */
    public final void saveThumbnailAsync(final CoverEntry entry, final Bitmap imgeBitmap) {
        // Each call starts its own thread, so concurrent saves run in no set order and failures
        // show only as printed stack traces.
        new Thread(new Runnable() {
            public void run() {
                saveEntryImage(entry, imgeBitmap);
            }
        }, "LeImageManager.saveThumnailToFile--1--").start();
    }

    /**
     * Store the image to local saved path asynchronously.
     * 
     * @param imageType The image type.
     * @param imagePath The path for image.
     * @param imgeBitmap The bitmap to be saved.
     */
    public final void saveImageAsync(final CoverType imageType, final String imagePath,
            final Bitmap imgeBitmap) {
        new Thread(new Runnable() {
            public void run() {
                saveImage(imageType, imagePath, imgeBitmap);
            }
        }, "LeImageManager.saveThumnailToFile--2--").start();
    }

    /**
     * Store the image to local saved path.
     * 
     * @param entry The image entry.
     * @param imgeBitmap The bitmap to be saved.
     */
    private void saveEntryImage(CoverEntry entry, Bitmap imgeBitmap) {
        // A null or recycled bitmap is dropped silently, before the entry is touched.
        if (imgeBitmap == null || imgeBitmap.isRecycled()) {
            return;
        }

        // Null names become empty strings in place, so the caller's entry is changed too.
        entry.setArtistName(TextUtils.isEmpty(entry.getArtistName()) ? "" : entry.getArtistName());
        entry.setAlbumName(TextUtils.isEmpty(entry.getAlbumName()) ? "" : entry.getAlbumName());
        entry.setSongName(TextUtils.isEmpty(entry.getSongName()) ? "" : entry.getSongName());

        // Null comes back when all three names are empty, which leads to the log branch below
        // instead of a write.
        String imagePath = buildImagePath(entry);

        if (TextUtils.isEmpty(imagePath)) {
            AlbumCoverManager.log("[saveBitmapToFile()] <imageType=" + entry.getImageType()
                    + ", artistName=" + entry.getArtistName() + ", albumName="
                    + entry.getAlbumName()
                    + "> -- albumName and artistName is null. --");
        } else {
            saveImage(entry.getImageType(), imagePath, imgeBitmap);
        }
    }

    /**
     * Store the image to local saved path.
     * 
     * @param imageType The image type.
     * @param imagePath The path for image.
     * @param imgeBitmap The bitmap to be saved.
     */
    public void saveImage(final CoverType imageType, final String imagePath,
            final Bitmap imgeBitmap) {
        // Logs and returns when the bitmap is null or recycled or the path is null or empty, so
        // writeBitmapToFile always gets a usable pair.
        if (imgeBitmap == null || imgeBitmap.isRecycled() || TextUtils.isEmpty(imagePath)) {
            AlbumCoverManager.log("[saveBitmapToFile()] <imageType=" + imageType + ", imagePath="
                    + imagePath + "> -- uri or bitmap is null. --");
            return;
        }

        writeBitmapToFile(imagePath, imgeBitmap);
    }

    private void writeBitmapToFile(String path, Bitmap imageBitmap) {
        AlbumCoverManager.log("[saveThumnail()] <path=" + path + ">");
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            // createNewFile leaves an existing file in place, and FileOutputStream then truncates
            // it, so an earlier image at the same path is overwritten.
            file.createNewFile();
            file.setLastModified(System.currentTimeMillis());
            fos = new FileOutputStream(file);
            // JPEG has no alpha channel, so transparent pixels are not kept; any exception is
            // printed and the stream is still closed in finally.
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
    }

    // Decodes the image behind a content uri.
    public Bitmap decodeUri(Uri selectedImage) {
        // Returns null for a null uri or when opening or decoding throws; the stream is closed in
        // finally on every path that opened it.
        InputStream inputStream = null;
        try {
            if (selectedImage != null) {
                inputStream = context.getContentResolver().openInputStream(selectedImage);
                BitmapFactory.Options options = createDecodeOptions();
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Build the image path for image entry.
     * 
     * @param entry Image entry.
     * @return The image path.
     */
    public String buildImagePath(CoverEntry entry) {
        // The entry is changed in place: null names are replaced with empty strings before the key
        // is built.
        String imagePath = "";
        String entryName = "";

        if (TextUtils.isEmpty(entry.getAlbumName())) {
            entry.setAlbumName("");
        }
        if (TextUtils.isEmpty(entry.getArtistName())) {
            entry.setArtistName("");
        }
        if (TextUtils.isEmpty(entry.getSongName())) {
            entry.setSongName("");
        }

        // If any name is set, two keys are tried. Example for COVER_THUMB with artist A, album B
        // and song C: first the hyphen key COVER-A-B is hashed, and that path is kept only if the
        // file already exists in the cover folder. Otherwise the key COVER•A•B•C, joined by U+2022
        // and including the song, is hashed and its path is returned. Two songs on the same album
        // share the first key but not the second.
        if (!TextUtils.isEmpty(entry.getArtistName()) || !TextUtils.isEmpty(entry.getAlbumName())
                || !TextUtils.isEmpty(entry.getSongName())) {
            entryName = FileNameHasher.hash(entry.getImageType().getKey() + "-"
                    + entry.getArtistName() + "-" + entry.getAlbumName());
            if (CoverType.COVER_THUMB == entry.getImageType()) {
                imagePath = coverDir + entryName + ".jpg";
            } else {
                imagePath = listDir + entryName + ".jpg";
            }
            if (!new File(imagePath).exists()) {
                entryName = FileNameHasher.hash(entry.getImageType().getKey() + "\u2022"
                        + entry.getArtistName() + "\u2022" + entry.getAlbumName() + "\u2022" + entry.getSongName());
                if (CoverType.COVER_THUMB == entry.getImageType()) {
                    imagePath = coverDir + entryName + ".jpg";
                } else {
                    imagePath = listDir + entryName + ".jpg";
                }
            }
        } else {
            // With all three names empty no path is built, and callers receive null.
            imagePath = null;
        }
        return imagePath;
    }

    /**
     * Close stream, printing any failure.
     * 
     * @param target The stream to close, may be null.
     */
    public static final void closeQuietly(OutputStream target) {
        // A null stream is allowed and skipped; a failing close is printed, not rethrown.
        if (target != null) {
            try {
                target.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Decoder options.
     * 
     * @return Options.
     */
    public BitmapFactory.Options createDecodeOptions() {
        // Returns fresh options on each call, set to decode at four bytes per pixel (ARGB_8888)
        // and to prefer quality over speed.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPreferQualityOverSpeed = true;
        return opts;
    }

    /**
     * a static entry of image info.
     */
    public static class CoverEntry {
        /**
         * Every field may be null until it is set; buildImagePath and saveEntryImage replace null
         * names with empty strings.
         */
        private CoverType imageType;
        private String artistName;
        private String albumName;
        private String songName;

        public CoverType getImageType() {
            return imageType;
        }

        public void setImageType(CoverType imageType) {
            this.imageType = imageType;
        }

        public String getArtistName() {
            return artistName;
        }

        public void setArtistName(String artistName) {
            this.artistName = artistName;
        }

        public String getAlbumName() {
            return albumName;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }
    }

    public Bitmap loadDrawableBitmap(Context context, int resId) {
        // The cast throws ClassCastException when the resource is not a BitmapDrawable, such as a
        // shape drawable.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(
                resId);
        bitmapDrawable.setFilterBitmap(false);
        bitmapDrawable.setDither(false);
        return bitmapDrawable.getBitmap();

    }

}
