/*
 * Lazily loads one Typeface from the app assets and caches it in a static field shared by every
 * caller.
 */
package com.lenovo.music.effect.dolby;

import android.content.Context;
import android.graphics.Typeface;

public class DolbyFonts {

	private static Typeface typeface;

	public static void loadFont(Context context) {
		if (typeface == null)
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
	}

	/**
	 * Returns null until loadFont has been called.
	 */
	public final static Typeface getTypeface() {
		return typeface;
	}
}
