package com.zaltatro.game.cache.file;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base abstract {@link FileOperation} implementation which, on a background thread, trims the files
 * in the directory of each executed file by the criteria the subclass sets.
 *
 */
abstract class AbstractFileCache implements FileOperation {
    /**
     * A single thread runs one trim at a time, in submission order, so two trims never delete from
     * the same directory at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void execute(File file) throws IOException {
        // Returns at once; any IOException from the task stays in the returned Future, which is
        // not kept.
        executor.submit(new TrimTask(file));
    }

    private void cacheAndTrim(File file) throws IOException {
        CacheFiles.touch(file);
        List<File> files = CacheFiles.listFiles(file.getParentFile());
        trim(files);
    }

    /**
     * Runs only on the executor thread. Each file is checked against the running totals. Those
     * totals drop only when a delete succeeds, so a file that fails to delete still counts.
     * Example with a 100-byte limit: files of 40, 30 and 50 bytes total 120, so the first is
     * deleted; the total becomes 80 and the other two are kept.
     */
    private void trim(List<File> files) {
        long current = totalSize(files);
        int fileNumber = files.size();
        for (File file : files) {
            if (shouldKeep(file, current, fileNumber)) {
                continue;
            }
            long size = file.length();
            boolean deleted = file.delete();
            if (deleted) {
                fileNumber--;
                current -= size;
            }
        }
    }

    private long totalSize(List<File> files) {
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        return size;
    }

    /**
     * Should keep or remove file from cache.
     *
     * @param file file to check
     * @param current the total size of all files in cache
     * @param count the count of all files in cache
     * @return {@code true} if passed {@code file} don't need to remove, {@code false} if this {@code file} need to remove
     */
    protected abstract boolean shouldKeep(File file, long current, int count);

    private class TrimTask implements Callable {

        private final File file;

        public TrimTask(File file) {
            this.file = file;
        }

        @Override
        public Void call() throws Exception {
            cacheAndTrim(file);
            return null;
        }
    }
}
