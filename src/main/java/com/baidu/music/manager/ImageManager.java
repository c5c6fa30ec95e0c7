/*
 * Loads images for views or callbacks through a process-wide singleton, trying a memory cache,
 * then a file cache directory, then the network. A caller runs init first, because every render
 * and request returns at once while no instance exists. Each request gets a unique key, and its
 * callback waits in a static map under that key while a background Job does the loading. The Job's
 * result, or its timeout, travels as a Message to a static handler, which hands the image to the
 * waiting callback and then drops it. Decoded images sit in an LRU cache of soft references keyed
 * by a digest of the URL and sizing options, and an out-of-memory broadcast trims that cache.
 */
package com.baidu.music.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.collect.LruCache;
import com.baidu.music.R;
import com.baidu.music.net.MIMEException;
import com.baidu.music.net.NetClient;
import com.baidu.utils.DigestUtils;
import com.baidu.utils.FileUtils;
import com.baidu.utils.ImageUtils2;
import com.baidu.utils.LogUtil;
import com.baidu.utils.MemoryUtil;
import com.baidu.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImageManager {

	public static final String POSTFIX_JPG = ".jpg";
	public static final String POSTFIX_PNG = ".png";
	public static final String ACTION_OOM_OCCURRED = "com.baidu.travel.OOM_OCCURRED";
	private static final String TAG = "ImageManager";
	private static final String SEPARATOR = "-";
	private static final String URL = "url";
	private static final String IMAGE = "image";
	private static final String IMAGE_DIGEST = "image_digest";
	private static volatile ImageManager instance;

	/**
	 * Memory cache keyed by the sizing digest from getDigest, without the per-request suffix.
	 * Values are soft references, so the collector may clear an image; load treats a cleared or
	 * recycled entry as a miss. The override recycles the image of an entry the cache hands over,
	 * when the reference still holds one.
	 */
	protected LruCache<String, SoftReference<Image>> mCache = new LruCache<String, SoftReference<Image>>(30,10) {
		public void recycleEldestEntry(SoftReference<Image> e) {
			if (e != null) {
				Image img = e.get();
				if (img != null) {
					LogUtil.debug(TAG, "remove from cache digest : " + img.getDigest());
					img.recycle();
				}
			}
		};
	};

	/**
	 * Waiting callbacks, keyed by the per-request key built in setImage; an entry lives from
	 * setImage until the handler delivers the first result message for that key.
	 */
	protected static ConcurrentHashMap<String, IImageLoadCallback> callbacks = new ConcurrentHashMap<String, IImageLoadCallback>();

	protected static Handler handler = new Handler() {

		// Runs for each result message from a Job. It looks up the callback by the request key,
		// passes it the URL and image (null after a failure or timeout), then removes it, so a
		// second message for the same key, such as a late load after a timeout, finds no callback.
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String url = b.getString(URL);
			String digest = b.getString(IMAGE_DIGEST);
			Image img = b.getParcelable(IMAGE);
			IImageLoadCallback callback = callbacks.get(digest);
			if (callback != null) {
				callback.onLoad(url, img);
			}
			callbacks.remove(digest);
		};

	};

	/**
	 * Byte limit for the file cache, 50 MiB by default, enforced by validate.
	 */
	private static long sMaxSpaceSize = 50 * 1024 * 1024;
	private static String sCacheDir;
	private String mPostfix = POSTFIX_JPG;
	private Context mContext;
	private OutOfMemoryBroadcastReceiver mOutOfMemoryBroadcastReceiver;
	private static String CACHE_DIR;

	private ImageManager(Context context) {
		mContext = context;
		// CACHE_DIR keeps the default directory under the app's files dir; getFilePath falls back
		// to it when the configured sCacheDir does not exist.
		CACHE_DIR = context.getFilesDir().getAbsolutePath() + "/baidu/music_sdk/cache";
		sCacheDir = CACHE_DIR;
		registerOutOfMemoryBroadcastReceiver();
	}

	/**
	 * Double-checked locking: the volatile field is read once without a lock, and only while it is
	 * still null is the lock taken and the check repeated, so the constructor runs once even under
	 * concurrent calls.
	 */
	private static ImageManager getInstance(Context context) {
		ImageManager manager = instance;
		if (manager != null) {
			return manager;
		}
		MemoryUtil.setAppContext(context);
		synchronized (ImageManager.class) {
			if (instance == null) {
				instance = new ImageManager(context);
			}
			return instance;
		}
	}

	public static void setCacheDir(String cacheDir) {
		sCacheDir = cacheDir;
		validate();
	}

	public static void setMaxSpaceSize(long maxSpaceSize) {
		sMaxSpaceSize = maxSpaceSize;
		validate();
	}

	/**
	 * Creates the singleton on first use, then applies the options: a blank cacheDir keeps the
	 * current directory, and validate trims the directory to the new limit. Calling init again
	 * changes the postfix and limit of the existing instance.
	 */
	public static void init(Context context, String postfix, String cacheDir, long maxSize) {
		getInstance(context);

		if (instance == null) {
			return;
		}

		instance.mPostfix = postfix;
		if (!StringUtils.isBlank(cacheDir)) {
			sCacheDir = cacheDir;
		}
		sMaxSpaceSize = maxSize;
		validate();
	}

	/**
	 * The shorter overloads fill the missing options from the current static values; the
	 * Context-only form also resets the postfix to JPG.
	 */
	public static void init(Context context, String postfix, long maxSize) {
		init(context, postfix, sCacheDir, maxSize);
	}

	public static void init(Context context, String postfix) {
		init(context, postfix, sCacheDir, sMaxSpaceSize);
	}

	public static void init(Context context) {
		init(context, POSTFIX_JPG, sCacheDir, sMaxSpaceSize);
	}

	/**
	 * Trims the file cache only when the directory exists and exceeds the limit, asking trimDir to
	 * free just the excess: a 60 MiB directory with a 50 MiB limit asks for 10485760 bytes.
	 */
	private static void validate() {
		LogUtil.debug(TAG, "validate()");
		boolean exists = FileUtils.exists(sCacheDir);
		if (exists) {
			long length = FileUtils.getDirSize(sCacheDir);
			int count = 0;
			LogUtil.debug(TAG, "dir length of " + sCacheDir + " is : " + length);
			if (length > sMaxSpaceSize) {
				count = FileUtils.trimDir(sCacheDir, length - sMaxSpaceSize);
			}
			LogUtil.debug(TAG, "number of files removed : " + count);
		}
	}

	public static void render(String url, ImageView imageView, int maxWidth, int maxHeight, int radius, boolean squareMode,
			boolean enlarge) {

		if (instance == null) {
			return;
		}
		
		instance.setImage(url, null, imageView, null, maxWidth, maxHeight, radius, squareMode, enlarge);
	}

	public static void render(String url, ListView lv, ImageView imageView, int maxWidth, int maxHeight, int radius, boolean squareMode, boolean enlarge) {
		if (instance == null) {
			return;
		}
		
		instance.setImage(url, lv, imageView, null, maxWidth, maxHeight, radius, squareMode, enlarge);
	}

	public static void request(String url, IImageLoadCallback callback, int maxWidth, int maxHeight, int radius, boolean squareMode,
			boolean enlarge) {
		if (instance == null) {
			return;
		}
		
		request(url, callback, maxWidth, maxHeight, radius, squareMode, enlarge, -1);
	}
	
	/**
	 * The placeholder is set before the load is queued; a failed or timed-out load leaves it in
	 * place, since the view callback ignores a null image.
	 */
	public static void render(String url, ImageView imageView, int maxWidth, int maxHeight, int radius, boolean squareMode,
			boolean enlarge, int defaultImageResId) {

		if (instance == null) {
			return;
		}
		if (imageView != null) {
			imageView.setImageResource(defaultImageResId);
		}
		instance.setImage(url, null, imageView, null, maxWidth, maxHeight, radius, squareMode, enlarge);
	}

	public static void render(String url, ListView lv, ImageView imageView, int maxWidth, int maxHeight, int radius, boolean squareMode,
			boolean enlarge, int defaultImageResId) {

		if (instance == null) {
			return;
		}
		
		if (imageView != null) {
			imageView.setImageResource(defaultImageResId);
		}
		
		instance.setImage(url, lv, imageView, null, maxWidth, maxHeight, radius, squareMode, enlarge);
	}

	public static void request(String url, IImageLoadCallback callback, int maxWidth, int maxHeight, int radius, boolean squareMode,
			boolean enlarge, int defaultImageResId) {

		if (instance == null) {
			return;
		}
		
		instance.setImage(url,null, null, callback, maxWidth, maxHeight, radius, squareMode, enlarge);
	}
	

	/**
	 * Evicts every cached image and unregisters the memory receiver, but only when the cache holds
	 * something.
	 */
	public void clear() {
		if (mCache != null && !mCache.isEmpty()) {
			LogUtil.debug(TAG, mCache.toString());
			mCache.evictAll();
			unRegisterOutOfMemoryBroadcastReceiver();
		}
	}

	public static void finish() {
		if (instance == null) {
			return;
		}

		instance.clear();
	}

	private void setImage(final String url,
			final ListView lv,
			final ImageView imageView, IImageLoadCallback loadCallback, final int maxWidth,
			final int maxHeight, final int radius, final boolean squareMode,
			final boolean enlarge) {
		// Needs a non-blank URL and either a view or a callback to deliver to; otherwise nothing
		// is queued.
		if ((imageView == null && loadCallback == null) || StringUtils.isBlank(url)) {
			return;
		}

		// The receiver field is null after clear, so the first request afterwards registers it
		// again.
		if (mOutOfMemoryBroadcastReceiver == null) {
			registerOutOfMemoryBroadcastReceiver();
		}

		// The random suffix makes each request's callback key distinct, so repeated requests for the
		// same image and size don't overwrite each other's callbacks.
		final String digest = getDigest(url, maxWidth, maxHeight, radius, squareMode, enlarge) + UUID.randomUUID().toString();

		if (imageView != null) {
			imageView.setTag(digest);
		}

		// An explicit callback wins; otherwise a view callback is built for the ListView if one is
		// given, else for the ImageView.
		IImageLoadCallback callback = loadCallback != null ? loadCallback : getCallback(lv!=null?lv:imageView, digest);
		callbacks.put(digest, callback);
		
		// Both the normal path and the timeout post to the static handler, and the handler's
		// bookkeeping lets only the first message reach the callback.
		Job job = new Job() {

			@Override
			public void run() {
				Image img = load(url, maxWidth, maxHeight, radius, squareMode, enlarge);
				onImageLoad(img);
			}

			@Override
			public int getMaxTime() {
				// A 10-second limit instead of Job's 30-second default; when the job is placed
				// through ThreadPool.put, this value sets the delay of the timeout message.
				return 10 * 1000;
			}

			@Override
			public void onTimeOut() {
				onImageLoad(null);
			}

			// Packs the URL, request key and image (null on failure) into the message bundle,
			// because the handler finds the callback by that key.
			private void onImageLoad(Image img) {
				if (img != null) {
					LogUtil.debug("Job", "onImageLoad image " + img + " loaded, digest : " + img.getDigest());
				}
				Message msg = handler.obtainMessage();
				Bundle b = msg.getData();
				b.putString(URL, url);
				b.putString(IMAGE_DIGEST, digest);
				b.putParcelable(IMAGE, img);
				handler.sendMessage(msg);
			}

		};

		ImageThreadPool.submits(job);
	}

	public void clearCache() {
		FileUtils.clearDir(sCacheDir);
	}

	/**
	 * Joins the URL and options with hyphens and digests the result. For URL u at 100x80, radius
	 * 0, not square and enlarge on, the input is u-100-80-0-false-true. A blank URL gives null.
	 */
	private String getDigest(String url, int maxWidth, int maxHeight, int radius, boolean squareMode,
			boolean enlarge) {
		String digest = null;

		if (StringUtils.isBlank(url)) {
			return digest;
		}

		String res = url + SEPARATOR + String.valueOf(maxWidth) + SEPARATOR + String.valueOf(maxHeight) + SEPARATOR
				+ String.valueOf(radius) + SEPARATOR + String.valueOf(squareMode) + SEPARATOR + String.valueOf(enlarge);
		digest = DigestUtils.digest(res);
		return digest;
	}

	/**
	 * An ImageView gets the image through renderTo, a ListView through renderToListView with the
	 * request key; a null view or image leaves the view unchanged.
	 */
	protected IImageLoadCallback getCallback(final View view, final String digest) {

		return new IImageLoadCallback() {

			@Override
			public void onLoad(String url, Image img) {
				if (view != null && img != null) {
					if (view instanceof ImageView) {
						ImageView iv = (ImageView)view;
						img.renderTo(iv, R.id.img_tag);
					}
					if (view instanceof ListView) {
						ListView lv = (ListView)view;
						img.renderToListView(lv, digest, R.id.img_tag);
					}
				}
			}

		};
	}

	/**
	 * Returns null when memory, file and network all fail, and puts any newly decoded image into
	 * the memory cache.
	 */
	private Image load(String url, int maxWidth, int maxHeight, int radius, boolean squareMode,
			boolean enlarge) {
		if (StringUtils.isBlank(url)) {
			return null;
		}

		// A zero side takes the other side's value, so 0x120 becomes 120x120. This happens before
		// the key is built, so the cache key can differ from the sizes the request key in setImage
		// was built from.
		if (maxWidth == 0) {
			maxWidth = maxHeight;
		}

		if (maxHeight == 0) {
			maxHeight = maxWidth;
		}
		
		String digest = getDigest(url, maxWidth, maxHeight, radius, squareMode, enlarge);

		Image img = null;
		SoftReference<Image> sr = mCache.get(digest);
		if (sr != null) {
			img = sr.get();
		}
		if (img == null) {
			LogUtil.debug(TAG, "image not found in cache : " + digest);
		}

		if (img != null) {
			LogUtil.debug(TAG, "load from memory : " + digest);
			LogUtil.debug(TAG, "mImages.size() : " + mCache.size());
			// A recycled image cannot be drawn, so its entry is dropped and the image is loaded
			// again.
			if(!img.isRecycled()){
				return img;
			}else{
				mCache.remove(digest);
				LogUtil.debug(TAG, "img recycled! digest: " + digest);
			}
		}

		// Whether the configured cache directory exists decides, here and in getFilePath, whether
		// a downloaded file is kept or deleted as a temporary.
		boolean exists = FileUtils.exists(sCacheDir);

		String filepath = null;

		filepath = getFilePath(url);

		Bitmap bitmap = null;

		bitmap = ImageUtils2.decodeAndRevise(filepath, maxWidth, maxHeight, radius, squareMode, enlarge);

		if (bitmap != null) {
			LogUtil.debug(TAG, "load from file : " + digest + " filepath : " + filepath);
		}

		// When the cache file is missing or undecodable, the image is downloaded into the same
		// path and decoded again. If the cache directory is absent, that path is a random name
		// under CACHE_DIR and is deleted after decoding. Any exception is logged and leaves the
		// bitmap null.
		if (bitmap == null) {
			try {
				LogUtil.debug(TAG, "load from net : " + digest);
				download(url, filepath);
				bitmap = ImageUtils2.decodeAndRevise(filepath, maxWidth, maxHeight, radius, squareMode, enlarge);
				if(!exists){
					FileUtils.deleteFile(filepath);
				}
			} catch (Exception e) {
				LogUtil.debug(TAG, "load() Exception : " + e.getMessage());
			}
		}

		if (bitmap == null) {
			return null;
		}

		img = Image.create(bitmap, digest);
		put(img);
		return img;
	}

	/**
	 * Skips images without a digest, so every cached entry can be found by its key.
	 */
	private void put(Image img) {
		if (img == null) {
			return;
		}

		if (mCache == null) {
			return;
		}

		if (StringUtils.isBlank(img.getDigest())) {
			return;
		}

		LogUtil.debug(TAG, "put into cache digest : " + img.getDigest());
		mCache.put(img.getDigest(), new SoftReference<Image>(img));
	}

	private String download(String url, String filepath) throws MalformedURLException, IOException {

		if (StringUtils.isBlank(url)) {
			return null;
		}

		InputStream is = null;
		// A MIMEException is printed and swallowed, which leaves the stream null when saving is
		// attempted.
		try {
			is = NetClient.getStreamFromUrl(mContext, url, IMAGE);
		} catch (MIMEException e) {
			e.printStackTrace();
		}
		return FileUtils.saveStreamToFile(is, filepath);
	}

	/**
	 * In the configured directory, the file is named from a URL segment plus the postfix, so the
	 * same URL maps to the same file whatever the sizing options. When that directory is missing,
	 * a random name under the default directory is used instead.
	 */
	private String getFilePath(String url) {
		boolean exists = FileUtils.exists(sCacheDir);
		String filepath = sCacheDir + File.separator + ImageUtils2.extractSegment(url, mPostfix) + mPostfix;
		if(!exists){
			filepath = CACHE_DIR + File.separator + UUID.randomUUID();
		}
		
		return filepath;
	}

	public interface IImageLoadCallback {
		public void onLoad(String url, Image img);
	}

	/**
	 * Trims the memory cache when the ACTION_OOM_OCCURRED broadcast arrives.
	 */
	class OutOfMemoryBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.debug(TAG, "OutOfMemoryBroadcastReceiver :onReceive");
			if (mCache != null) {
				mCache.trim();
			}
		}
	}

	/**
	 * Each call creates and registers a new receiver and replaces the field; setImage calls this
	 * only while the field is null.
	 */
	private void registerOutOfMemoryBroadcastReceiver() {

		IntentFilter intentFilter = new IntentFilter(ACTION_OOM_OCCURRED);
		mOutOfMemoryBroadcastReceiver = new OutOfMemoryBroadcastReceiver();
		mContext.registerReceiver(mOutOfMemoryBroadcastReceiver, intentFilter);
		LogUtil.debug(TAG, "registerOutOfMemoryBroadcastReceiver ");
	}

	private void unRegisterOutOfMemoryBroadcastReceiver() {

		if (mOutOfMemoryBroadcastReceiver != null) {
			mContext.unregisterReceiver(mOutOfMemoryBroadcastReceiver);
			mOutOfMemoryBroadcastReceiver = null;
		}
		LogUtil.debug(TAG, "unRegisterOutOfMemoryBroadcastReceiver ");
	}

}
