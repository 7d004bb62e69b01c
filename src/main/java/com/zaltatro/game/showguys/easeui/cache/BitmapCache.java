/*
 * Keeps one process-wide LRU cache of bitmaps keyed by file path, shared through getInstance.
 */
package com.zaltatro.game.showguys.easeui.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Chat image thumbnails by path, up to an eighth of the heap.
 */
public class BitmapCache {
    private static final BitmapCache instance = new BitmapCache();
    /**
     * sizeOf counts bytes, so the limit is an eighth of the maximum heap: with a 256 MB heap,
     * going past 32 MB evicts the least recently used entries.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static BitmapCache getInstance() {
        return instance;
    }

    public Bitmap get(String path) {
        return cache.get(path);
    }

    public void put(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }
}
