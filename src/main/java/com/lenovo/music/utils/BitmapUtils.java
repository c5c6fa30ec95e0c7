/*
 * Static helpers for Android bitmaps: choosing a bitmap config with RGB_565 as the fallback,
 * showing a bitmap in an ImageView with a universal-image-loader fade-in, cropping a bitmap into a
 * circle, freeing the bitmaps a view holds, and decoding a raw resource into a view. The methods
 * share no state and each works only on the view or bitmap passed in. The recycle methods detach a
 * bitmap from its view before recycling it, so the view never draws a recycled bitmap.
 */
package com.lenovo.music.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 图片操作相关
 */
public final class BitmapUtils {

	/**
	 * Bitmap.getConfig returns null for bitmaps whose format has no public Config, and in that
	 * case the default from getDefaultConfig is used instead.
	 */
	public static Config getBitmapConfig(final Bitmap bitmap) {
		Config config = bitmap.getConfig();
		if (config == null) {
			config = getDefaultConfig();
		}
		return config;
	}

	public static Config getDefaultConfig() {
		return Config.RGB_565;
	}

	/**
	 * universal-image-loader功能扩展
	 */
	public static void displayBitmap(Context context, ImageView view,
			Bitmap bitmap, boolean fadeIn, int fadeInTime) {
		// Does nothing unless the view exists and MusicUtils.isBitmapValid accepts the bitmap. The
		// old drawable is cleared first and then the new bitmap fades in over 300 ms.
		if (view != null && MusicUtils.isBitmapValid(bitmap)) {
			view.setImageDrawable(null);
			view.setImageBitmap(bitmap);
			FadeInBitmapDisplayer.animate(view, 300);
		}
	}

	/**
	 * 取得圆形的bitmap
	 * 
	 * @param bitmap
	 *            原位图
	 * @return 圆形图片
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// Stays null and is returned as null when the input bitmap is null; otherwise it becomes a
		// new ARGB_8888 bitmap whose pixels outside the circle are transparent.
		Bitmap roundedCornerBitmap = null;
		if (bitmap == null) {
			LogHelper.info("",
					"bitmap = null,return.");
		} else {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			if (width == height) {
				roundedCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), Config.ARGB_8888);
			} else {
				// For non-square input the side is the shorter dimension, and the source is cut to
				// its top-left r×r square; for example, 200×120 gives r = 120 and keeps the region
				// (0,0)-(120,120).
				int r = width < height ? width : height;
				roundedCornerBitmap = Bitmap.createBitmap(r, r,
						Config.ARGB_8888);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, r, r);
			}
			Canvas canvas = new Canvas(roundedCornerBitmap);
			Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());

			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			// Clears the canvas to fully transparent, so everything outside the circle keeps alpha
			// 0; this works because the target is ARGB_8888 and has an alpha channel.
			canvas.drawARGB(0, 0, 0, 0);
			// A rounded rect whose corner radii are half its sides is a full circle; for example,
			// a 120×120 square gets radius 60.
			canvas.drawRoundRect(rectF, bitmap.getWidth() / 2.f,
					bitmap.getHeight() / 2.f, paint);

			// SRC_IN keeps source pixels only where the circle was already drawn, which masks the
			// photo to the disc. The xfermode therefore has to be set after the circle is drawn
			// and before the bitmap is drawn.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			try {
				canvas.drawBitmap(bitmap, rect, rect, paint);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return roundedCornerBitmap;
	}

	/**
	 * 回收imageView的背景图和图片
	 * 
	 * @param mImageView
	 * @param isGc
	 *            true:是否马上执行gc
	 */
	public static void recycleView(View mImageView, boolean isGc) {
		// Frees both the background and the image, because the third argument is true.
		recycleView(mImageView, isGc, true);
	}

	/**
	 * 回收imageView里的图
	 * 
	 * @param mImageView
	 * @param isGc
	 * @param isGk
	 *            true:同时回收背景图
	 */
	public static void recycleView(View mImageView, boolean isGc, boolean isGk) {
		@SuppressWarnings("deprecation")
		Drawable mDrawable = null;
		Bitmap mBitmap;
		// A null view skips all recycling, but System.gc can still be requested below.
		if (mImageView != null) {
			// The background is handled only when isGk is true and only when it is a
			// BitmapDrawable; other drawable types stay attached.
			if (isGk) {
				mDrawable = mImageView.getBackground();
				if(mDrawable != null && mDrawable instanceof BitmapDrawable) {
					mBitmap = ((BitmapDrawable) mDrawable).getBitmap();
					// View.setBackground exists from API 16, hence the SDK_INT > 15 check; older
					// devices use setBackgroundDrawable. The background is removed before its
					// bitmap is recycled.
					if (Build.VERSION.SDK_INT > 15) {
						mImageView.setBackground(null);
					} else {
						mImageView.setBackgroundDrawable(null);
					}	
					// The isRecycled check prevents a second recycle, for example when the
					// background and the image share one bitmap.
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
					}
				}
			}
			// Only an ImageView has image content; other views lose just their background.
			if (mImageView instanceof ImageView) {
				mDrawable = ((ImageView) mImageView).getDrawable();
				if(mDrawable != null && mDrawable instanceof BitmapDrawable) {
					mBitmap = ((BitmapDrawable) mDrawable).getBitmap();
					((ImageView) mImageView).setImageDrawable(null);
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
					}
				}
			}
		}

		// System.gc only requests a collection and does not guarantee that one runs.
		if (isGc) {
			System.gc();
		}
	}

	public static Bitmap setBitmapFromResource(View view, int resId,
			Context context, boolean isBg) {
		// A resId of -1 is treated as no resource. The resource is decoded at full size, because
		// inSampleSize is 1.
		if (view != null && resId != -1) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = 1;
			Bitmap mBitmap = BitmapFactory.decodeStream(context
					.getApplicationContext().getResources()
					.openRawResource(resId), null, opt);

			// If decoding fails, the view is left untouched.
			if (mBitmap == null) {
				return null;
			}

			// When isBg is true the bitmap is wrapped in a BitmapDrawable built with the app's
			// resources and set as the background. Otherwise it becomes the image, and only if the
			// view is an ImageView.
			if (isBg) {
				Drawable dr = new BitmapDrawable(context.getApplicationContext()
						.getResources(), mBitmap);
				if (Build.VERSION.SDK_INT > 15) {
					view.setBackground(dr);
				} else {
					view.setBackgroundDrawable(dr);
				}
			} else if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(mBitmap);
			}
		}
		return null;
	}
}
