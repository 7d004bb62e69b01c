package com.zaltatro.downloader;

/**
 * Fetches one task's file.
 */
public interface Downloader {

    /**
     * Fetches file.getResUrl() into file.getFilePath() on the calling thread, resuming after the
     * file.getHaveRead() bytes already saved, and keeps fileSize, haveRead and state up to date.
     * Stops early once the task's isDelete is set.
     *
     * @param listener hears each progress step (state 2), the end (state 5) and a failure (state 4)
     */
    void download(DownloadFile file, DownloadListener listener);
}
