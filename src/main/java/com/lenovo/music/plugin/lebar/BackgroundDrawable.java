/*
 * Keeps a blurred snapshot of a view for a two-layer transition and swaps the layers when a
 * transition ends. setDefaultDrawable either clears the cached bitmap or starts loadBackground,
 * which snapshots on the UI thread, blurs on a worker thread and stores the result only if the
 * track path is still current. onStart (event "9", action 1) shows child 1 with that bitmap, and
 * onFinish (action 2) hides child 2. layerCallback, registered only while attached, swaps those
 * children. contentMask is found in onFinishInflate, so setDefaultDrawable must not run before
 * inflation finishes.
 */
package com.lenovo.music.plugin.lebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.music.R;
import com.lenovo.music.plugin.lebar.base.FrameBase;
import com.lenovo.music.plugin.lebar.base.ActionEntity;
import com.lenovo.music.plugin.lebar.base.PlayStateCallback;
import com.lenovo.music.utils.ImageUtils;

public class BackgroundDrawable extends FrameBase implements View.OnClickListener{
	/**
	 * Set only by onPostExecute when its path still matches currentPath; cleared when
	 * setDefaultDrawable gets isSetted false.
	 */
	Bitmap cachedBitmap;
    /**
     * Each step of loadBackground compares against this, so a load started for an older track
     * leaves cachedBitmap alone.
     */
    String currentPath;
    ImageView contentMask;
	public BackgroundDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
     protected void onFinishInflate() {
		super.onFinishInflate();
		View v= findViewById(R.id.bgdrawable_layer);
		v.setOnClickListener(this);
	     contentMask = (ImageView) findViewById(R.id.bgdrawable_content_mask);
     }
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		PlaybackEventHub.addFinalListener(layerCallback);
	}
	@Override
	protected void onDetachedFromWindow() {
		PlaybackEventHub.removeFinalListener(layerCallback);
		super.onDetachedFromWindow();
	}
	@Override
	public void onClick(View v) {
	}

	@Override
     public void onStart(ActionEntity actionEntity) {
		String eventId = actionEntity.getString("eventid");
		if ("9".equals(eventId)) {
            int actionId = actionEntity.getInt("actionid");
           if(actionId==1){
        	   View v = getChildAt(1);
        	   // A missing or recycled bitmap leaves the layer with no background rather than
        	   // drawing a recycled one.
        	   if(null!=cachedBitmap&&!cachedBitmap.isRecycled()){
        		   v.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), cachedBitmap));
        	   }else{
        		   v.setBackgroundDrawable(null);
        	   }
        	   v.setVisibility(View.VISIBLE);
          }
        }
     }
	@Override
     public void onDone(ActionEntity actionEntity) {
     }
	@Override
	public void onFinish(ActionEntity actionEntity) {
		String eventId = actionEntity.getString("eventid");
		if ("9".equals(eventId)) {
            int actionId = actionEntity.getInt("actionid");
           if(actionId==2){
        	   View v = getChildAt(2);
        	   v.setVisibility(View.INVISIBLE);
          }
        }
     }
	
	public void setDefaultDrawable(View alrImg, String crtTrackPath,boolean isSetted) {
		// With nothing set, onFirstReady is signalled at once, since no load will run to signal
		// it.
		if (!isSetted) {
			cachedBitmap = null;
			currentPath = null;
			contentMask.setVisibility(View.INVISIBLE);
			PlaybackEventHub.onFirstReady();
		} else {			
			contentMask.setVisibility(View.VISIBLE);
			// Must be set before loadBackground, whose checks compare against it.
			currentPath = crtTrackPath;
			loadBackground(alrImg, crtTrackPath);
		}
	}
	public void loadBackground(final View alrImg, final String crtTrackPath) {
		new AsyncTask<Object, Void, Void>() {
			Bitmap snapshot;
			Bitmap blurred;

			@Override
			protected void onPreExecute() {
				// The view is snapshotted on the UI thread, only if the requested track is
				// still the current one.
				if (null != crtTrackPath && crtTrackPath.equals(currentPath)) {
					// The flag is saved and restored in finally so the snapshot leaves the view's
					// own caching setting unchanged.
					boolean old = alrImg.isDrawingCacheEnabled();
					try {
						alrImg.setDrawingCacheEnabled(true);
						alrImg.buildDrawingCache();
						Bitmap cache = alrImg.getDrawingCache();
						if (null != cache) {
							// A scaled copy at the view's size, not the drawing cache itself, is
							// what the worker thread blurs.
							snapshot = Bitmap.createScaledBitmap(
									cache, 
									alrImg.getWidth(),
									alrImg.getHeight(), true);
						}
					} catch(OutOfMemoryError ooe){
						snapshot = null;
					} finally{
						alrImg.setDrawingCacheEnabled(old);
					}
				}
			}

			@Override
            protected Void doInBackground(Object... params) {
	            // params are the two objects given to execute, so params[1] is the track path.
	            if (null != params && params.length == 2) {
					String trackPath = (String) params[1];
					// Only blur the snapshot if the requested track is still the current one
					if (null != snapshot && null != trackPath && trackPath.equals(currentPath)) {
						try {
							blurred = ImageUtils.blurBitmap(snapshot,80);
		                } catch(OutOfMemoryError ooe){
		                	// On out of memory, blurred stays null and onPostExecute keeps the
		                	// previous cachedBitmap.
		                	return null;
		                }
            }
            }
	            return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (null != blurred && null != crtTrackPath && crtTrackPath.equals(currentPath)) {
					cachedBitmap = blurred;
				}
				// Signalled whether or not a new bitmap was stored.
				PlaybackEventHub.onFirstReady();
			}
		}.execute(alrImg, crtTrackPath);
	}
	PlayStateCallback layerCallback = new PlayStateCallback() {
		@Override
		public void notifyEnd(String eventId){
			View popView = getChildAt(1);
			View hiddenView = getChildAt(2);
			// Example: with A at index 1 and B at index 2, removing B and adding it at 1 gives B
			// at 1 and A at 2; the ids are then swapped to match.
			removeView(hiddenView);
			addView(hiddenView,1);
			popView.setId(R.id.bgdrawable_layer2);
			hiddenView.setId(R.id.bgdrawable_layer1);
			// The view now at index 1 has its bitmap background detached and recycled; onStart
			// gives that slot a new background later.
			Drawable drawable = hiddenView.getBackground();
			if(null!=drawable&&drawable instanceof BitmapDrawable){
				hiddenView.setBackgroundDrawable(null);
				Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
				if(null!=bmp&&!bmp.isRecycled()){
					bmp.recycle();
				}
			}
		}
		@Override
		public void notifyStart(String eventId) {
		}
		@Override
		public void notifyCancel(String eventId) {
		}
	};
}
