/*
 * A FrameBase holding two stacked MyImageView layers for cover art. Event "9" action 3 fills the
 * first layer with the prepared cover bitmap, or with a default resource, and action 4 clears and
 * hides the second layer. The hub's end notification swaps the two layers and reassigns their ids.
 * setDefaultDrawable checks the cover setting and the cover URI, then either calls
 * PlaybackEventHub.onSecondReady at once or decodes in the background and calls it when finished.
 */
package com.lenovo.music.plugin.lebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.AlbumCoverManager;
import com.lenovo.music.plugin.lebar.base.ActionEntity;
import com.lenovo.music.plugin.lebar.base.FrameBase;
import com.lenovo.music.plugin.lebar.base.PlayStateCallback;
import com.lenovo.music.utils.BitmapUtils;

public class DefaultCoverDrawable extends FrameBase {
	Bitmap defaultBitmap;
	String currentPath;
	/**
	 * Each constructor overwrites this, so getInstance returns the most recently created view, or
	 * null before any exists.
	 */
	private static DefaultCoverDrawable instance;

	/**
	 * Set once a bitmap for currentPath is handed to loadCover and reset when the URI changes, so
	 * the same cover is not decoded twice.
	 */
	boolean bitmapLoaded = false;

	public static DefaultCoverDrawable getInstance() {
		return instance;
	}

	public DefaultCoverDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
	}

	/**
	 * Clearing the path makes the next setDefaultDrawable treat the cover URI as new and decode
	 * again.
	 */
	public void clearPath() {
		currentPath = null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The layer listener is registered only while attached and removed on detach, so layer
		// swaps happen only while the view is in a window.
		PlaybackEventHub.addFinalListener(layerListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		PlaybackEventHub.removeFinalListener(layerListener);
		super.onDetachedFromWindow();
	}

	@Override
	public void onDone(ActionEntity entity) {
	}

	@Override
	public void onStart(ActionEntity entity) {
		String eventID = entity.getString("eventid");
		if ("9".equals(eventID)) {
			int actionID = entity.getInt("actionid");
			if (actionID == 3) {
				// Child 0 is whichever layer currently carries the layer1 id after earlier swaps;
				// the cast assumes it is a MyImageView.
				MyImageView dcdLayer1 = (MyImageView) this.getChildAt(0);
				if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
					// setBackground exists from API 16; older releases take the
					// setBackgroundDrawable path.
					if (Build.VERSION.SDK_INT > 15) {
						dcdLayer1.setBackground(new BitmapDrawable(this.getContext().getResources(), defaultBitmap));
					} else {
						dcdLayer1.setBackgroundDrawable(new BitmapDrawable(this.getContext().getResources(), defaultBitmap));
					}
				} else {
					// A missing or recycled bitmap falls back to the bundled default cover.
					dcdLayer1.setBackgroundResource(R.drawable.ic_coverdefault_m);
				}

				dcdLayer1.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onFinish(ActionEntity entity) {
		String eventID = entity.getString("eventid");
		if ("9".equals(eventID)) {
			int actionID = entity.getInt("actionid");
			if (actionID == 4) {
				MyImageView dcdLayer2 = (MyImageView) this.getChildAt(1);
				if (Build.VERSION.SDK_INT > 15) {
					dcdLayer2.setBackground(null);
				} else {
					dcdLayer2.setBackgroundDrawable(null);
				}
				
				dcdLayer2.setVisibility(View.INVISIBLE);

				Drawable drawable = dcdLayer2.getBackground();
				if (drawable != null && drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}
	}

	/**
	 * 将第二层移至首部,并重新设置两层的 id
	 */
	public PlayStateCallback layerListener = new PlayStateCallback() {
		@Override
		public void notifyStart(String eventID) {
		}

		@Override
		public void notifyEnd(String eventID) {
			// Moving child 1 to index 0 makes the two layers trade drawing order; the ids are then
			// reset so layer1 always names child 0 and layer2 child 1. At least two children are
			// needed.
			View child = DefaultCoverDrawable.this.getChildAt(1);
			DefaultCoverDrawable.this.removeView(child);
			DefaultCoverDrawable.this.addView(child, 0);
			DefaultCoverDrawable.this.getChildAt(0).setId(R.id.dcdrawable_layer1);
			DefaultCoverDrawable.this.getChildAt(1).setId(R.id.dcdrawable_layer2);
		}

		@Override
		public void notifyCancel(String eventID) {
		}
	};

	public void setDefaultDrawable() {
		// With covers disabled, defaultBitmap is cleared and the hub is signalled at once, so it
		// does not wait for a decode.
		if (!MusicApp.getSettings().isCoverEnabled()) {
			defaultBitmap = null;
			PlaybackEventHub.onSecondReady();
		} else {
			String uri = AlbumCoverManager.getInstance(mContext).getCoverUri();
			// A null path or a different URI resets bitmapLoaded; switching from cover A to cover
			// B triggers a new decode.
			if (currentPath == null || !currentPath.equals(uri)) {
				bitmapLoaded = false;
				currentPath = uri;
			}

			if (!bitmapLoaded) {
				Bitmap bitmap = AlbumCoverManager.getInstance(mContext).getLargeCover();
				// A missing or recycled large cover is treated like covers being off:
				// defaultBitmap is cleared and the hub is signalled.
				if (bitmap == null || bitmap.isRecycled()) {
					defaultBitmap = null;
					PlaybackEventHub.onSecondReady();
				} else {
					bitmapLoaded = true;
					loadCover(bitmap, currentPath);
				}
			}
		}
	}

	public void loadCover(Bitmap clearBitmap, String uri) {
		// doInBackground runs on a worker thread and onPostExecute runs on the UI thread, so the
		// hub signal comes from the UI thread.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] objects) {
				return decodeCover(objects);
			}

			@Override
			protected void onPostExecute(Object o) {
				onCoverDecoded((Boolean) o);
			}

			protected Boolean decodeCover(Object... args) {
				boolean gauss = false;
				if (args != null && args.length == 2) {
					Bitmap bitmap = (Bitmap) args[0];
					String uri = (String) args[1];
					// The URI is read again in the background; if the cover changed after
					// loadCover was called, the decode is dropped, so an older cover does not
					// overwrite defaultBitmap.
					String currentUri = AlbumCoverManager.getInstance(mContext).getCoverUri();

					gauss = true;

					// 封面已切换时不再处理
					if (uri == null || !uri.equals(currentUri)) {
						gauss = false;
					} else {
						if (gauss) {
							// The result becomes defaultBitmap, which onStart action 3 later puts
							// on the first layer.
							defaultBitmap=BitmapUtils.toRoundBitmap(bitmap);
						}
					}
				}

				return gauss;
			}

			protected void onCoverDecoded(Boolean gauss) {
				// A false result, from a wrong argument count or a changed cover, sends no signal.
				if (gauss) {
					PlaybackEventHub.onSecondReady();
				}
			}
		}.execute(clearBitmap, uri);
	}

}
