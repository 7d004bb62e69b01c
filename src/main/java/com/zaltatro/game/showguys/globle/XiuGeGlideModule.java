/*
 * Glide module that places Glide's disk cache in StoragePaths.imageDir, capped at 100 * 1024 *
 * 1024 = 104,857,600 bytes.
 */
package com.zaltatro.game.showguys.globle;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.zaltatro.game.showguys.data.storage.StoragePaths;

public class XiuGeGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //设置磁盘缓存目录
        builder.setDiskCache(new DiskLruCacheFactory(StoragePaths.imageDir, 100 * 1024 * 1024));
    }

    /**
     * Nothing is registered, so Glide keeps its default components.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
