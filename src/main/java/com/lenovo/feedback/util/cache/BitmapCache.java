package com.lenovo.feedback.util.cache;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Decoded bitmaps by key, decoded once through the given decoder.
 */
public class BitmapCache {
    private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public interface BitmapDecoder {
        Bitmap decodeBitmap(String url);
    }

    public Bitmap get(String key, BitmapDecoder decoder) {
        Bitmap bitmap = cache.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = decoder.decodeBitmap(key);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public void clear() {
        cache.clear();
    }
}
