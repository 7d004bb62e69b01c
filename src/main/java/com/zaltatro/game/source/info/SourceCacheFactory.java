package com.zaltatro.game.source.info;

import android.content.Context;

/**
 * Util class that provides ability to create {@link SourceInfoCache}.
 *
 */
public class SourceCacheFactory {

    /**
     * Creates new {@link SourceInfoCache} with passed {@link Context}.
     *
     * @param context the {@link Context}
     * @return new {@link SourceInfoCache}
     */
    public static SourceInfoCache create(Context context) {
        // The returned cache is a PersistentSourceCache bound to the given context.
        return new PersistentSourceCache(context);
    }

    /**
     * Creates new {@link SourceInfoCache} that contains nothing.
     *
     * @return new {@link SourceInfoCache} that contains nothing.
     */
    public static SourceInfoCache createNull() {
        // Gives a new instance on each call. It stores nothing, so every lookup misses.
        return new NullSourceCache();
    }
}
