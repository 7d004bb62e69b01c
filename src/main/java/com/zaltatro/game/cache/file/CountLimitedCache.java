package com.zaltatro.game.cache.file;

import java.io.File;

/**
 * {@link FileOperation} that keeps at most a given number of files.
 */
public class CountLimitedCache extends AbstractFileCache {

    private final int maxCount;

    public CountLimitedCache(int maxCount) {
        if (maxCount <= 0) {
            throw new IllegalArgumentException("Max count must be positive number!");
        }
        this.maxCount = maxCount;
    }

    @Override
    protected boolean shouldKeep(File file, long current, int count) {
        return count <= maxCount;
    }
}
