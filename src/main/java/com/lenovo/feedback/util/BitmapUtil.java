/*
 * Helpers for decoding pictures at a reduced size, making rounded-corner copies and recycling
 * bitmaps. decodeSampled reads only the picture's size first, picks a power-of-two sample size
 * from it and then decodes. decodeSampledFile and loadBitmap pass their arguments on to it
 * unchanged.
 */
package com.lenovo.feedback.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {

    public static void recycle(Bitmap bitmap) {
        // Checking isRecycled makes repeated calls on the same bitmap harmless; null is ignored.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Decodes a file scaled down by a power of two so that it is not much larger than
     * maxWidth x maxHeight; null when it is not a picture.
     */
    public static Bitmap decodeSampled(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // A limit of zero or less turns scaling off and decodes at full size.
        if (maxWidth > 0 && maxHeight > 0) {
            // The sample doubles while both halved sides still reach the limits; for a 4000x3000
            // file and a 1000x1000 limit, sample 2 gives 2000x1500, and at 4 the height 750 would
            // be too small. A file that is not a picture reports a size of -1, so the loop does
            // not run.
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledFile(String path, int maxWidth, int maxHeight) {
        return decodeSampled(path, maxWidth, maxHeight);
    }

    public static Bitmap loadBitmap(String path, int maxWidth, int maxHeight) {
        return decodeSampled(path, maxWidth, maxHeight);
    }

    /** A copy with rounded corners (radius in px); null stays null. */
    public static Bitmap roundCorners(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        // The rounded rectangle is drawn first as a mask; SRC_IN then keeps source pixels only
        // where it is opaque, leaving the corners transparent.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return output;
    }
}
