/*
 * Shows a loaded bitmap as a circle: a round copy is made, set on the ImageView and returned.
 */
package com.lenovo.music.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * 显示圆形图片
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageAware, LoadedFrom loadedForm) {
		Bitmap roundBitmap = null;
		// An invalid bitmap leaves the view untouched and yields null.
		if(!MusicUtils.isBitmapValid(bitmap)){
			return roundBitmap;
		}
		roundBitmap = BitmapUtils.toRoundBitmap(bitmap);
        imageAware.setImageBitmap(roundBitmap);
        return roundBitmap;
	}
}
