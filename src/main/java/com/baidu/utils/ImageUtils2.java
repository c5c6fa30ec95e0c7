/*
 * Resizes, center-crops, rounds, decodes, saves and copies Android bitmaps, and pulls a file-name
 * segment out of an image URL. The usual path is decodeAndRevise: decodeSampledBitmap reads the
 * file downsampled through calculateOptions, then reviseBitmap picks scaleAndCrop, scale or crop,
 * and finally roundBitmap. Each transform takes a recycle flag, and identity checks keep the
 * returned bitmap from being released, because the platform may hand back the same object.
 * Out-of-memory errors are caught and reported to MemoryUtil and LogUtil, and they become a null
 * result that later steps pass along.
 */
package com.baidu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils2
{
    /**
     * Returns a new w×h ARGB_8888 bitmap with corners cut to a radius of roundPx. The source is
     * not scaled, so its top-left w×h region is what shows, and callers size it first. A zero
     * size, a non-positive radius, a null source or a failed allocation gives null, and in those
     * cases the source is not recycled.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, int w, int h, int roundPx, boolean recycle)
    {
        if (w == 0 || h == 0 || roundPx <= 0 || bitmap == null)
        {
            return null;
        }
        
        Bitmap output = null;
        try
        {
            output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError err2)
        {
            MemoryUtil.collectMemory();
            LogUtil.error("OutOfMemoryError", "OutOfMemoryError in ImageUtils.round(): " + err2.getMessage());
        }
        if (output == null)
        {
            return null;
        }
        Canvas canvas = new Canvas(output);
        
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);
        
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent, so pixels outside the rounded rectangle keep
        // alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Paints the mask. Only its alpha matters, because SRC_IN below keeps the bitmap's colour
        // and multiplies it by this alpha, so the grey never shows.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rectangles are both (0,0,w,h), a one-to-one copy of the source's
        // top-left corner into the mask.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        
        // Recycling waits until after drawing, because the source pixels are read above.
        if (recycle)
        {
            recycle(bitmap);
        }
        
        return output;
    }
    
    /**
     * 智能切图，根据src的尺寸与目标尺寸的比例关系决定用拉伸还是切割<br>
     * 1.如果割透的话建议用scaleAndCrop <br>
     * 2.如果去衬底，可以不用,用scale+crop效率高<br>
     * 3.如果加圆框，则用scale
     * 
     * @param src
     * @param w
     * @param h
     * @param recycle 是否需要将原图占用的内存释放
     * @return 缩放后的图像
     */
    public static Bitmap scaleAndCrop(final Bitmap src, final int w, final int h, boolean recycle)
    {
        LogUtil.debug("ImageUtils", "scaleAndCrop()...");
        // CENTER_CROP scales so that one side matches the target and the other is at least as
        // large. For example, 400×200 into 100×100 scales by 0.5 to 200×100.
        Bitmap scale = scale(src, w, h, ImageView.ScaleType.CENTER_CROP, recycle);
        // When scale made a new intermediate bitmap, that bitmap belongs to this method, so crop
        // may release it even if the caller keeps src. If scale returned src itself, the caller's
        // flag decides. In the example, crop cuts 200×100 down to the middle 100×100.
        Bitmap dest = crop(scale, w, h, recycle || scale != src);
        return dest;
    }
    
    /**
     * 以原图的中心为基点，进行居中截切图像
     * 
     * @param source
     * @param w
     * @param h
     * @param recycle 是否需要将原图占用的内存释放
     * @return
     */
    private static Bitmap crop(final Bitmap source, final int w, final int h, boolean recycle)
    {
        LogUtil.debug("ImageUtils", "crop()...");
        if (source == null)
        {
            return null;
        }
        
        Bitmap dest = null;
        // Offsets are half the excess on each axis, clamped at 0, so a source smaller than the
        // target is used whole rather than padded. For example, 300×200 cut to 200×200 gives x=50,
        // y=0 and a 200×200 result.
        int xDiff = Math.max(0, source.getWidth() - w); // 需要En的宽
        int yDiff = Math.max(0, source.getHeight() - h); // 需要En的高
        int x = xDiff / 2; // 以原点为中心进行截图
        int y = yDiff / 2;
        
        try
        {
            // Width and height are clamped to the source so the region stays inside it.
            dest = Bitmap.createBitmap(source, x, y, Math.min(w, source.getWidth()), Math.min(h, source.getHeight()));
        }
        catch (OutOfMemoryError err)
        {
            MemoryUtil.collectMemory();
            LogUtil.error("OutOfMemoryError", "OutOfMemoryError in BitmapUtil.crop() : " + err.getMessage());
        }
        
        // createBitmap may return the source object itself when the region covers the whole
        // bitmap, so identity is checked before recycling.
        if (recycle && source != dest)
        {
            recycle(source);
        }
        return dest;
    }
    
    /**
     * 将图片缩放成需要的图片尺寸 将ImageView的ScaleType缩放到图片<br>
     * ScaleType.CENTER : 图片没有被调整大小。 如果视图的边界尺寸较小，将不会显示图像的所有像素。<br>
     * ScaleType.CENTER_INSIDE : 图像的调整以保持其长宽比。如果图像的维度已小于视图尺寸，则图像将不会调整大小。 <br>
     * ScaleType.CENTER_CROP : 图片是按比例放大和位中心。如果图像的长宽比与视图不匹配，图像将被裁剪。<br>
     * 
     * @param sourceBitmap 获得的图像
     * @param w 所需要的宽
     * @param h 所需要的高
     * @param scaleType
     * @param recycle 是否需要将原图占用的内存释放
     * @return 图像
     */
    public static Bitmap scale(final Bitmap sourceBitmap, final float w, final float h,
                                final ImageView.ScaleType scaleType, boolean recycle)
    {
        LogUtil.debug("ImageUtils", "scale()...");
        if (sourceBitmap != null)
        {
            LogUtil.debug("ImageUtils", "sourceBitmap.isRecycled() : " + sourceBitmap.isRecycled());
        }
        if (null == sourceBitmap || sourceBitmap.isRecycled())
        {
            return null;
        }
        
        Bitmap dstbmp = null;
        float bmpW = sourceBitmap.getWidth();
        float bmpH = sourceBitmap.getHeight();
        // Comparing the width-over-height ratios of source and target decides which side drives a
        // single uniform factor, so the picture keeps its proportions.
        float bmpScale = bmpW / bmpH;
        float viewScale = w / h;
        float scale = 1.0f;
        
        /*
         * 如果是拉伸的话要根据源图和目标图的尺寸来看是以LFS为基准还是以SFS为基准
         */
        if (ImageView.ScaleType.CENTER_CROP == scaleType)
        { // 拉伸
            // When the source is relatively wider, fitting the height lets the width overflow for
            // crop to trim. Otherwise, fitting the width lets the height overflow.
            if (bmpScale > viewScale)
            {
                scale = h / bmpH;
            }
            else
            {
                scale = w / bmpW;
            }
        }
        else
        {
            // Every other scale type fits inside: a relatively narrower source is fitted by height
            // and a wider one by width. For example, 400×200 into 100×100 gives 0.25 and 100×50.
            // The factor can exceed 1, so small images are enlarged too.
            if (bmpScale < viewScale)
            {
                scale = h / bmpH;
            }
            else
            {
                scale = w / bmpW;
            }
        }
        
        // A factor of exactly 1 returns the source object itself, with no copy and no recycling.
        // Callers compare identity to detect this case.
        if (scale != 1.0f)
        {
            final Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Both caught failures, an invalid argument and running out of memory, leave dstbmp
            // null, and null is what gets returned.
            try
            {
                // The final true turns on filtering, which smooths the resampled pixels.
                dstbmp = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(), matrix, true);
            }
            catch (IllegalArgumentException err1)
            {
                LogUtil.error("IllegalArgumentException",
                    "IllegalArgumentException in BitmapUtil.scale(): " + err1.getMessage());
            }
            catch (OutOfMemoryError err)
            {
                LogUtil.error("OutOfMemoryError", "OutOfMemoryError in BitmapUtil.scale(): " + err.getMessage());
                MemoryUtil.collectMemory();
            }
            if (recycle && sourceBitmap != dstbmp)
            {
                recycle(sourceBitmap);
            }
        }
        else
        {
            dstbmp = sourceBitmap;
        }
        
        return dstbmp;
    }
    
    /**
     * 根据给定的尺寸来计算图像的采样比例
     * 
     * @param pathName
     * @param maxDimension
     * @return
     */
    public static BitmapFactory.Options calculateOptions(final String pathName, int maxDimension)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 根据options参数，减少所需要的内存
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(pathName, options); // 读取图像尺寸
        
        int longFrameSize = options.outWidth;
        if (options.outWidth < options.outHeight)
        {
            longFrameSize = options.outHeight;
        }
        
        if (maxDimension < 1)
        {
            maxDimension = 400;
        }
        
        // Integer division of the longer side by the limit. For example, 3000×2000 with the
        // default 400 gives 7, which the decoder rounds down to a power of two, 4, for 750×500. A
        // result of 0, for an image smaller than the limit, means no subsampling.
        options.inSampleSize = longFrameSize / maxDimension;
        
        // 重新设置为需要加载Bitmap，不是只读取Bitmap尺寸
        options.inJustDecodeBounds = false;
        return options;
    }
    
    /**
     * 从sd卡上加载图片,压缩后的图片
     * 
     * @param filePath
     * @return
     */
    public static Bitmap decodeSampledBitmap(String filePath, int maxDimension)
    {
        Bitmap bitmap = null;
        // Blank covers null, whitespace and the text "null", all of which return null without
        // touching the file.
        if (StringUtils.isBlank(filePath))
        {
            return bitmap;
        }
        try
        {
            BitmapFactory.Options options = calculateOptions(filePath, maxDimension);
            // Second decode, this time with pixels, at the sample size from the bounds-only pass.
            bitmap = BitmapFactory.decodeFile(filePath, options);
        }
        catch (OutOfMemoryError err)
        {
            // Out of memory ends here: memory is collected, the error is logged and null is
            // returned.
            MemoryUtil.collectMemory();
            LogUtil.error("OutOfMemoryError", "OOM in BitmapUtil.createBitmap : " + err.getMessage());
        }
        
        return bitmap;
    }
    
    /**
     * 截图或缩放
     * 
     * @param src
     * @param width
     * @param height
     * @param roundPx
     * @param crop 是否截取
     * @param scale 是否缩放
     * @return
     */
    public static Bitmap reviseBitmap(final Bitmap src, int width, int height, final int roundPx,
                                      boolean crop, boolean scale)
    {
        // Delegates with recycling on, so the transforms may release the input bitmap.
        return reviseBitmap(src, width, height, roundPx, crop, scale, true);
    }
    
    /**
     * 截图或缩放
     * 
     * @param src
     * @param width
     * @param height
     * @param roundPx
     * @param crop 是否截取
     * @param scale 是否缩放
     * @param recycler 是否回收内存
     * @return
     */
    public static Bitmap reviseBitmap(final Bitmap src, int width, int height, final int roundPx,
                                      boolean crop, boolean scale, boolean recycler)
    {
        if (src == null)
        {
            return null;
        }
        
        Bitmap dst = src;
        
        LogUtil.debug("ImageUtils", "revise to width : " + width + " height : " + height);
        
        // Scale and crop together cover the target and then trim it to exactly width×height. Scale
        // alone fits inside without cropping. Crop alone cuts the center at the original
        // resolution. With neither flag, dst stays src.
        if (crop && scale)
        {
            dst = scaleAndCrop(src, width, height, recycler);
        }
        else if (scale)
        {
            dst = scale(src, width, height, ImageView.ScaleType.CENTER_INSIDE, recycler);
        }
        else if (crop)
        {
            dst = crop(src, width, height, recycler);
        }
        
        if (roundPx > 0)
        {
            // When no earlier step ran, dst is still src, so with recycler set the caller's own
            // bitmap is released here after rounding.
            dst = roundBitmap(dst, width, height, roundPx, recycler);
        }
        
        return dst;
    }
    
    /**
     * 从sd卡上加载图片,压缩后的图片
     * 
     * @param filepath
     * @param width
     * @param height
     * @return
     */
    public static Bitmap decodeAndRevise(String filepath, int width, int height, final int roundPx,
                                         boolean crop, boolean scale)
    {
        // The larger requested side is the sampling limit, so the decoded long side stays at least
        // that large unless the file is smaller, which leaves scale and crop something to reduce.
        final Bitmap src = decodeSampledBitmap(filepath, Math.max(width, height));
        if (src == null)
        {
            return null;
        }
        
        // The decoded bitmap is owned here, so the overload that recycles is used.
        return reviseBitmap(src, width, height, roundPx, crop, scale);
    }
    
    /**
     * 保存指定的bitmap到指定的路径下
     * 
     * @param src
     * @param filepath
     * @param quality
     * @param recycler
     */
    public static String saveToFile(final Bitmap src, String filepath, int quality, boolean recycler)
    {
        LogUtil.debug("ImageUtils", "writeToFile : " + filepath);
        if (src == null)
        {
            return null;
        }
        
        try
        {
            File file = new File(filepath);
            if (!file.exists())
            {
                // mkdirs on the full path also creates any missing parent directories, which
                // createNewFile needs. The delete below then clears an existing file, or the empty
                // directory just made, from the path itself.
                file.mkdirs();
            }
            
            File bitmapFile = new File(filepath);
            if (bitmapFile.exists())
            {
                bitmapFile.delete();
            }
            if (bitmapFile.createNewFile())
            {
                FileOutputStream fileOut = new FileOutputStream(bitmapFile);
                try
                {
                    // Output is always JPEG, whatever the file name says, and quality is the
                    // compressor's 0 to 100 setting.
                    src.compress(Bitmap.CompressFormat.JPEG, quality, fileOut);
                    fileOut.flush();
                }
                finally
                {
                    // Closing in finally releases the stream even if compressing or flushing
                    // throws.
                    fileOut.close();
                }
            }
        }
        catch (FileNotFoundException e)
        {
            // A path that cannot be opened returns null at once, skipping the recycle below. Other
            // I/O errors also give null but still recycle.
            e.printStackTrace();
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            filepath = null;
        }
        
        if (recycler)
        {
            recycle(src);
        }
        
        // Null here means an exception was caught; otherwise the given path comes back.
        return filepath;
    }
    
    /**
     * 释放所占据的内存
     * 
     * @param bitmap
     */
    public static void recycle(Bitmap bitmap)
    {
        LogUtil.debug("ImageUtils", "recycling bitmap : " + bitmap);
        // Bitmap.recycle is called only when the reported SDK version is below 14. On newer
        // systems this only logs and leaves the pixels to the garbage collector. Null input is
        // accepted.
        if (bitmap != null && AndroidVersion.getSdkVersion() < 14)
        {
            bitmap.recycle();
        }
    }
    
    /**
     * 从URL中获得且只能获得以后缀为结尾的段，注意区分大小写
     * 
     * @param url
     * @param postfix 后缀名如 ".png"
     * @return
     */
    public static String extractSegment(final String url, final String postfix)
    {
        // With no excluded prefix, every non-blank URL goes through the segment search.
        return extractSegment(url, postfix, null);
    }
    
    /**
     * 从URL中获得且只能获得以后缀为结尾的段，注意区分大小写，若url的前缀为undesiredPreifx，则不赶尽杀绝
     * 
     * @param url
     * @param postfix 后缀名如 ".png"
     * @param undesiredPreifx tag标签
     * @return
     */
    public static String extractSegment(final String url, final String postfix, String undesiredPreifx)
    {
        if (StringUtils.isBlank(url))
        {
            return url;
        }
        
        // A URL that starts with the excluded prefix comes back whole.
        if (!StringUtils.isBlank(undesiredPreifx) && url.startsWith(undesiredPreifx))
        {
            return url;
        }
        
        int suffixIdx = url.lastIndexOf(postfix);
        if (suffixIdx < 0)
        {
            // When the postfix is absent, the segment ends at the last character, so that
            // character is dropped.
            suffixIdx = url.length() - 1; // 认为后缀
        }
        
        final int forwardSlash = url.lastIndexOf("/");
        int preSlash = forwardSlash + 1;
        final int preEncodedSlash = url.lastIndexOf("%2F") + 3;
        final int preDoubleEncodedSlash = url.lastIndexOf("%252F") + 5;
        
        preSlash = Math.max(preSlash, preEncodedSlash);
        preSlash = Math.max(preSlash, preDoubleEncodedSlash);
        
        // An empty or inverted range, such as the postfix sitting right after the last slash,
        // returns null.
        if (preSlash >= suffixIdx)
        { // 未找到最后段的加密名称
            return null;
        }
        
        return url.substring(preSlash, suffixIdx);
    }
    
    /**
     * Bitmap复制
     * 
     * @param src
     * @return
     */
    public static Bitmap copyBitmap(Bitmap src)
    {
        if (src == null || src.isRecycled())
        {
            return null;
        }
        
        // The copy keeps the source's pixel config and whether it was mutable.
        return src.copy(src.getConfig(), src.isMutable());
    }
}
