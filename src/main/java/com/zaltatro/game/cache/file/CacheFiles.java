/*
 * Supports trimming a cache directory by recency of use: touch stamps an existing file with the
 * current time, and listFiles returns the directory's entries ordered by modification time, oldest
 * first, so a trim can walk from the least recently used file.
 */
package com.zaltatro.game.cache.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers for the cache trim.
 */
class CacheFiles {

    /**
     * Marks the file as just used.
     */
    static void touch(File file) throws IOException {
        if (file.exists() && !file.setLastModified(System.currentTimeMillis())) {
            throw new IOException("Cannot touch " + file);
        }
    }

    /**
     * Files of the directory, least recently used first.
     */
    static List<File> listFiles(File directory) {
        List<File> result = new ArrayList<File>();
        File[] files = directory.listFiles();
        // File.listFiles returns null when the path is not a readable directory, and that case
        // yields an empty list.
        if (files != null) {
            result.addAll(Arrays.asList(files));
            Collections.sort(result, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    long diff = a.lastModified() - b.lastModified();
                    return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
                }
            });
        }
        return result;
    }
}
