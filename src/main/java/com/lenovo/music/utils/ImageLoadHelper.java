/*
 * Wraps the shared Universal Image Loader so views get images with a placeholder, optional
 * cropping to the view, and a fade-in or round displayer. Each display call builds a fresh
 * DisplayLoadingListener holding a displayer, a crop flag and an ImageLoadCompleteListener, then
 * hands it to the loader with options from buildOptions. The listener uses canDisplayUri and the
 * shared displayedUrls list to decide whether to run the displayer, and forwards each load event
 * to the completion listener. The constructor initialises the shared loader only if it is not yet
 * initialised, and clearCache resets the helper's own bookkeeping.
 */
package com.lenovo.music.utils;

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
import com.lenovo.music.business.manager.CoverManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 图片加载辅助类
 */
public class ImageLoadHelper {

	private static final String logTag = ImageLoadHelper.class.getSimpleName();

	private ImageLoader imageLoader;
	/**
	 * Fade-in displayer created in init; most overloads that do not take a displayer use it.
	 */
	private FadeInBitmapDisplayer fadeInDisplayer;
	/**
	 * Used only by displayArtistImage when isCircular is true.
	 */
	private CircleBitmapDisplayer circleDisplayer;
	/**
	 * Application context set in init; displayArtistImage uses it to obtain CoverManager.
	 */
	private Context context;

	/**
	 * URIs that have already gone through a non-round displayer once. Later loads of the same URI
	 * skip that displayer. Emptied only by clearCache.
	 */
	private final List<String> displayedUrls = Collections.synchronizedList(new LinkedList<String>());
	/**
	 * Maps an image URL to the artist name passed as the listener's tag. Entries stay until
	 * clearCache.
	 */
	private Map<String, String> artistNames = new HashMap<String, String>();

	/**
	 * Per-request loader callback. On success it may crop the bitmap to the view, runs the
	 * displayer when the view is still bound to this URI, and forwards the event to loadListener,
	 * with the artist name as tag on the display paths. Started, cancelled and failed events
	 * forward a null bitmap, which the helper's own completion listeners take as the cue to show
	 * the default image.
	 */
	private class DisplayLoadingListener extends SimpleImageLoadingListener {
		private BitmapDisplayer displayer;
		private ImageLoadCompleteListener loadListener;
		private boolean cropImage;

		/**
		 * Writes into the outer helper's map, so the name is visible to every later listener for
		 * the same URL, not only this one.
		 */
		public void putArtistName(String url, String artistName) {
			ImageLoadHelper.this.artistNames.put(url, artistName);
		}

		public void setDisplayer(BitmapDisplayer displayer) {
			this.displayer = displayer;
		}

		public void setLoadListener(ImageLoadCompleteListener loadListener) {
			this.loadListener = loadListener;
		}

		public void setCropImage(boolean isCropImage) {
			this.cropImage = isCropImage;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImageView imageView = (ImageView) view;
			if (MusicUtils.isBitmapValid(loadedImage)) {
				// Computed before the URI is added below, so the first successful load of a URI
				// sees true and later loads see false.
				boolean firstDisplay = !ImageLoadHelper.this.displayedUrls.contains(imageUri);
				logInfo("![onLoadingComplete()] <imageUrl=" + imageUri
						+ ", firstDisplay=" + firstDisplay + ">");

				// Cropping is applied only while the view still maps to this URI, so a view
				// already reassigned to another image is not rescaled.
				if (cropImage && canDisplayUri(imageView, imageUri)) {
					MusicUtils.scaleImageToView(loadedImage, imageView);
				}
				// Round and circle displayers run on every load, not only the first, and never
				// record the URI in displayedUrls.
				if (displayer != null
						&& (displayer instanceof RoundedBitmapDisplayer
								|| displayer instanceof CircleBitmapDisplayer)) {
					if (canDisplayUri(imageView, imageUri)) {
						// Passes a null LoadedFrom; CircleBitmapDisplayer ignores that argument.
						displayer.display(loadedImage, imageView, null);
					}

					if (loadListener != null) {
						loadListener.onImageLoaded(imageView, imageUri, ImageLoadHelper.this.artistNames.get(imageUri), loadedImage);
					}
					return;
				}

				// Any other displayer, such as the fade-in, runs only the first time a URI loads;
				// repeat loads fall through to the final callback with a null tag.
				if (firstDisplay) {
					ImageLoadHelper.this.displayedUrls.add(imageUri);
					if (displayer != null && canDisplayUri(imageView, imageUri)) {
						displayer.display(loadedImage, imageView, null);
					}
					if (loadListener != null) {
						loadListener.onImageLoaded(imageView, imageUri,ImageLoadHelper.this.artistNames.get(imageUri), loadedImage);
					}
					return;
				}
			}
			// Reached for an invalid bitmap or for a repeat load with a non-round displayer; the
			// tag is null here.
			if (loadListener != null) {
				loadListener.onImageLoaded(imageView, imageUri, null, loadedImage);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			super.onLoadingCancelled(imageUri, view);
			ImageView imageView = (ImageView) view;

			if (loadListener != null) {
				loadListener.onImageLoaded(imageView, imageUri, null, null);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;

			if (loadListener != null) {
				loadListener.onImageLoaded(imageView, imageUri, null, null);
			}
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;

			if (loadListener != null) {
				// The start is reported as a null bitmap, so the helper's default listeners put
				// the default resource into the view before the load finishes.
				loadListener.onImageLoaded(imageView, imageUri, null, null);
			}
		}

	}

	/**
	 * Single callback for every load event; loadedImage is null for started, cancelled and failed
	 * loads, and tag carries an artist name only on the display paths of onLoadingComplete.
	 */
	public static interface ImageLoadCompleteListener {
		public void onImageLoaded(ImageView imageView, String imageUri, String tag, Bitmap loadedImage);
	}

	/**
	 * Crops to the view and fades in. On any event without a valid bitmap, the start included, it
	 * sets defaultScaleType and defaultResId, but only if the view still maps to this URI.
	 */
	public void displayImage(
			final ImageView imageView,String imageUrl,
			final int defaultResId,
			final ImageView.ScaleType defaultScaleType) {

		DisplayLoadingListener mCropLoadingListener = new DisplayLoadingListener();
		mCropLoadingListener.setCropImage(true);
		mCropLoadingListener.setDisplayer(fadeInDisplayer);
		mCropLoadingListener.setLoadListener(new ImageLoadCompleteListener() {
			@Override
			public void onImageLoaded(ImageView imageView, String imageUri, String tag, Bitmap loadedImage) {
				if (!MusicUtils.isBitmapValid(loadedImage)) {
					if (canDisplayUri(imageView, imageUri)) {
						imageView.setScaleType(defaultScaleType);
						imageView.setImageResource(defaultResId);
					}
				}
			}
		});
		imageLoader.displayImage(imageUrl, imageView, buildOptions(defaultResId, true), mCropLoadingListener);
	}

	/**
	 * Same cropping and fade-in, but every event goes to the caller's listener, which must handle
	 * the fallback image itself.
	 */
	public void displayImage(
			final ImageView imageView,String imageUrl,
			final int defaultResId,
			final ImageView.ScaleType defaultScaleType,
			ImageLoadCompleteListener mImageLoadCompleteListener) {
		DisplayLoadingListener mCropLoadingListener = new DisplayLoadingListener();
		mCropLoadingListener.setCropImage(true);
		mCropLoadingListener.setDisplayer(fadeInDisplayer);
		mCropLoadingListener.setLoadListener(mImageLoadCompleteListener);
		imageLoader.displayImage(imageUrl, imageView, buildOptions(defaultResId, true), mCropLoadingListener);
	}

	/**
	 * Like the first overload but with a caller-chosen displayer; a RoundedBitmapDisplayer or
	 * CircleBitmapDisplayer makes the displayer run on every load.
	 */
	public void displayImage(
			final ImageView imageView,String imageUrl,
			final int defaultResId,
			final ImageView.ScaleType defaultScaleType,
			BitmapDisplayer bitmapDisplay) {

		DisplayLoadingListener mCropLoadingListener = new DisplayLoadingListener();
		mCropLoadingListener.setCropImage(true);
		mCropLoadingListener.setDisplayer(bitmapDisplay);
		mCropLoadingListener.setLoadListener(new ImageLoadCompleteListener() {
			@Override
			public void onImageLoaded(ImageView imageView, String imageUri, String tag, Bitmap loadedImage) {
				if (!MusicUtils.isBitmapValid(loadedImage)) {
					if (canDisplayUri(imageView, imageUri)) {
						imageView.setScaleType(defaultScaleType);
						imageView.setImageResource(defaultResId);
					}
				}
			}
		});
		imageLoader.displayImage(imageUrl, imageView, buildOptions(defaultResId, true), mCropLoadingListener);
	}

	/**
	 * The caller supplies both the displayer and the listener; a null for either skips that step.
	 */
	public void displayImage(
			final ImageView imageView,String imageUrl,
			final int defaultResId,
			final ImageView.ScaleType defaultScaleType,
			BitmapDisplayer bitmapDisplay,ImageLoadCompleteListener loadCompleteListener) {

		DisplayLoadingListener mCropLoadingListener = new DisplayLoadingListener();
		mCropLoadingListener.setCropImage(true);
		mCropLoadingListener.setDisplayer(bitmapDisplay);
		mCropLoadingListener.setLoadListener(loadCompleteListener);
		imageLoader.displayImage(imageUrl, imageView, buildOptions(defaultResId, true), mCropLoadingListener);
	}

	/**
	 * Loads an artist picture, round when isCircular is true, and saves each valid result through
	 * CoverManager under the path it builds from entry.
	 */
	public void displayArtistImage(
			final ImageView imageView,final String imageUrl,
			final int defaultResId,
			final ImageView.ScaleType defaultScaleType,
			final CoverManager.CoverEntry entry,boolean isCircular) {

		DisplayLoadingListener mCropLoadingListener = new DisplayLoadingListener();

		// The artist name is recorded as a tag only for entries with an empty album name and a
		// non-empty artist name.
		if (entry != null) {
			if (TextUtils.isEmpty(entry.getAlbumName())) {
				if (!TextUtils.isEmpty(entry.getArtistName())) {
					mCropLoadingListener.putArtistName(imageUrl, entry.getArtistName());
				}
			}
		}

		mCropLoadingListener.setCropImage(true);
		if (isCircular) {
			mCropLoadingListener.setDisplayer(circleDisplayer);
		} else {
			mCropLoadingListener.setDisplayer(fadeInDisplayer);
		}
		mCropLoadingListener.setLoadListener(new ImageLoadCompleteListener() {
			@Override
			public void onImageLoaded(ImageView imageView, String imageUri, String tag, Bitmap loadedImage) {
				if (!MusicUtils.isBitmapValid(loadedImage)) {
					if (canDisplayUri(imageView, imageUri)) {
						imageView.setScaleType(defaultScaleType);
						imageView.setImageResource(defaultResId);
					}
				} else {
					// A valid bitmap is saved asynchronously on every completion, including repeat
					// loads of the same URI; a null entry skips saving.
					if (entry != null) {
						CoverManager manager = CoverManager.getInstance(context);
						String imagePath = manager.buildImagePath(entry);
						manager.saveImageAsync(CoverManager.CoverType.LIST_ARTIST_PHOTO, imagePath, loadedImage);
						logInfo("[saveBitmapToLocal()] <" + imagePath + ">");
					}
				}
			}
		});
		imageLoader.displayImage(imageUrl, imageView, buildOptions(defaultResId, true), mCropLoadingListener);
	}

	/**
	 * Crops and fades in with every event sent to the caller's listener; an
	 * IllegalArgumentException from the loader is printed and not rethrown.
	 */
	public void displayImage(
			final ImageView imageView,String imageUrl,
			final int defaultResId,
			ImageLoadCompleteListener loadCompleteListener) {
		DisplayLoadingListener mCropLoadingListener = new DisplayLoadingListener();
		mCropLoadingListener.setCropImage(true);
		mCropLoadingListener.setDisplayer(fadeInDisplayer);
		mCropLoadingListener.setLoadListener(loadCompleteListener);

		try {
			imageLoader.displayImage(imageUrl, imageView, buildOptions(defaultResId, true), mCropLoadingListener);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * No cropping: the fade-in displayer plus a default-resource fallback that keeps the view's
	 * current scale type.
	 */
	public void displayImage(ImageView imageView, String imageUrl, final int defaultResId) {
		DisplayLoadingListener mNormalLoadingListener = new DisplayLoadingListener();
		mNormalLoadingListener.setDisplayer(fadeInDisplayer);
		mNormalLoadingListener.setLoadListener(new ImageLoadCompleteListener() {
			@Override
			public void onImageLoaded(ImageView imageView, String imageUri, String tag, Bitmap loadedImage) {
				if (!MusicUtils.isBitmapValid(loadedImage)) {
					if (canDisplayUri(imageView, imageUri)) {
						imageView.setImageResource(defaultResId);
					}
				}
			}
		});
		imageLoader.displayImage(imageUrl, imageView, buildOptions(defaultResId, true), mNormalLoadingListener);
	}

	/**
	 * Loads a bitmap without a target view; buildOptions(-1, ...) sets no placeholder images. The
	 * listener sees the same four events as DisplayLoadingListener, always with a null tag and a
	 * null bitmap except on completion.
	 */
	public void loadImage(String imageUrl,final ImageLoadCompleteListener mLoadListener){
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage) {
						ImageView imageView = (ImageView) view;
						if (MusicUtils.isBitmapValid(loadedImage)) {
						}
						if (mLoadListener != null) {
							mLoadListener.onImageLoaded(imageView, imageUri, null,loadedImage);
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
						ImageView imageView = (ImageView) view;
						if (mLoadListener != null) {
							mLoadListener.onImageLoaded(imageView, imageUri, null,null);
						}
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						ImageView imageView = (ImageView) view;
						if (mLoadListener != null) {
							mLoadListener.onImageLoaded(imageView, imageUri, null,null);
						}
					}
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						ImageView imageView = (ImageView) view;
						if (mLoadListener != null) {
							mLoadListener.onImageLoaded(imageView, imageUri, null,null);
						}
					}
				};
				
		imageLoader.loadImage(imageUrl, buildOptions(-1, true), listener);
	}
	
	
	/**
	 * Cancels any pending task for the view, then drops cacheUri from the memory cache and the
	 * disc cache, so the next load fetches it again.
	 */
	public void removeCachedFile(ImageView imageView, String cacheUri) {
		imageLoader.cancelDisplayTask(imageView);
		MemoryCacheUtil.removeFromCache(cacheUri, imageLoader.getMemoryCache());
		DiscCacheUtil.removeFromCache(cacheUri, imageLoader.getDiscCache());
	}

	/**
	 * Resets only this helper's bookkeeping, so fade-in displayers run again for every URI; the
	 * loader's caches are left as they are.
	 */
	public void clearCache() {
		logInfo("[clearCache()] <------>");
		displayedUrls.clear();
		artistNames.clear();
	}

	public void clearMemoryCache() {
		logInfo("[clearMemeoryCache()] <------>");
		imageLoader.clearMemoryCache();
	}

	public void cancelDisplay(ImageView imageView) {
		if (imageView != null) {
			imageLoader.cancelDisplayTask(imageView);
		}
	}

	/**
	 * Everything below uses the application context, including the loader configuration and
	 * CoverManager.
	 */
	public ImageLoadHelper(Context context) {
		imageLoader = ImageLoader.getInstance();
		init(context.getApplicationContext());
	}

	private void init(Context context) {
		this.context = context;
		// Fade duration of 700 ms.
		fadeInDisplayer = new FadeInBitmapDisplayer(700);
		circleDisplayer = new CircleBitmapDisplayer();
		initImageLoader(context);
	}

	/**
	 * Prefers the real display size (Display.getRealSize). If that fails, the values from MusicApp
	 * are kept.
	 */
	private void initImageLoader(Context context) {

		//actually, it is display size
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Starting sizes come from MusicApp, so the application object must be a MusicApp or the
		// cast throws.
		int maxWidth = ((MusicApp) context.getApplicationContext()).getWidth();
		int maxHeight = ((MusicApp) context.getApplicationContext()).getHeight();
		// getRealSize is missing before API 17; any Throwable, including NoSuchMethodError, keeps
		// the MusicApp sizes.
		try {
			android.graphics.Point real = new android.graphics.Point();
			display.getRealSize(real);
			maxWidth = real.x;
			maxHeight = real.y;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Once the shared loader is initialised, later helpers keep the sizes it was built with.
		if (!ImageLoader.getInstance().isInited()) {
			// Memory-cached bitmaps are capped at the display size and kept at one size per URI.
			// Disc files are named by the MD5 of the URI, capped at 100 MB, with 5 MB of memory
			// cache, and tasks run first-in first-out below normal thread priority.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.discCacheSize(100 * 1024 * 1024)//100M
					.memoryCacheSize(5 * 1024 * 1024)//5M
					.memoryCacheExtraOptions(maxWidth, maxHeight)
					.build();
			try {
				ImageLoader.getInstance().destroy();
			} catch (Exception e) {
			}
			ImageLoader.getInstance().init(config);
		}
	}

	/**
	 * A negative defaultResId means no placeholders; the stub, empty-URI and failure images are
	 * set only for 0 or greater. Every option set caches in memory, scales exactly to the target
	 * and uses the BitmapUtils default config, and every caller here passes true for disc caching.
	 */
	private DisplayImageOptions buildOptions(int defaultResId, boolean cacheOnDisc) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		if (defaultResId >= 0) {
			builder.showStubImage(defaultResId);
			builder.showImageForEmptyUri(defaultResId);
			builder.showImageOnFail(defaultResId);
		}
		builder.bitmapConfig(BitmapUtils.getDefaultConfig());
		builder.cacheInMemory();
		if (cacheOnDisc) {
			builder.cacheOnDisc();
		}
		builder.imageScaleType(ImageScaleType.EXACTLY);
		DisplayImageOptions mDisplayOptions = builder.build();
		return mDisplayOptions;
	}

	public static boolean canDisplayUri(ImageView imageView, String imageUri) {
		boolean canDisplay = false;
		if ((imageView != null)) {
			if (TextUtils.isEmpty(imageUri)) {
				canDisplay = true;
			} else {
				if (imageView.getTag() == null) {
					canDisplay = true;
				} else {
					String tagImageUri = (String) imageView.getTag(R.id.imageUri);
					if (TextUtils.isEmpty(tagImageUri)) {
						canDisplay = true;
					} else {
						if (tagImageUri.equalsIgnoreCase(imageUri)) {
							canDisplay = true;
						}
					}
				}
			}
		}
		
		return canDisplay;
	}

	private void logInfo(String info) {
		Log.i(logTag, info);
	}
}
