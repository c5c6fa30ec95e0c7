package com.lenovo.music.business.manager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Field;

/**
 * Replaces the memory cache size limits (memoryCacheExtraOptions) of an image loader that is
 * already initialised, keeping the rest of its configuration. The loader keeps these limits in its
 * configuration object, which has no setter, so they are written there directly.
 */
public final class ImageLoaderCompat {
    private ImageLoaderCompat() {
    }

    public static void resetMemoryCacheExtraOptions(ImageLoader imageLoader, int maxWidth,
            int maxHeight) {
        try {
            Field configField = ImageLoader.class.getDeclaredField("configuration");
            configField.setAccessible(true);
            Object config = configField.get(imageLoader);
            if (config == null) {
                return;
            }
            Field width = ImageLoaderConfiguration.class.getDeclaredField("maxImageWidthForMemoryCache");
            Field height = ImageLoaderConfiguration.class.getDeclaredField("maxImageHeightForMemoryCache");
            width.setAccessible(true);
            height.setAccessible(true);
            width.setInt(config, maxWidth);
            height.setInt(config, maxHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
