/*
 * Caches bitmaps by key with least-recently-used eviction. A bitmap is recycled only when the
 * cache evicts it for space; entries dropped through remove or replaced by put are not recycled.
 */
package com.zaltatro.game.showguys.app.ui.widgets.videoclipper.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Bitmap作为值的缓存
 */
public class BitmapLruCache<K, V extends Bitmap> extends LruCache<K, V> {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        if (evicted && oldValue != null && oldValue instanceof Bitmap) {
            ((Bitmap) oldValue).recycle();
        }
    }

}
