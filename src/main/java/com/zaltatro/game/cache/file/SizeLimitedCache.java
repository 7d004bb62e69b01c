package com.zaltatro.game.cache.file;

import java.io.File;

/**
 * {@link com.zaltatro.game.cache.file.FileOperation} based on size limited of files.
 *
 */
public class SizeLimitedCache extends AbstractFileCache {

    private final long maxSize;

    /**
     * @param maxSize cache max size(bytes)
     */
    public SizeLimitedCache(long maxSize) {
        // Rejects zero or negative limits, because with such a limit the cache could never keep
        // any file.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive number!");
        }
        this.maxSize = maxSize;
    }

    @Override
    protected boolean shouldKeep(File file, long current, int count) {
        return current <= maxSize;
    }

}
