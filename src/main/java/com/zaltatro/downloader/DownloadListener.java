package com.zaltatro.downloader;

/**
 * Hears a download's progress and end, on the main thread.
 */
public interface DownloadListener {

    /**
     * @param status a {@link DownloadFile} STATE_ constant; 5 once the file is complete
     */
    void onProgressChanged(DownloadFile file, int status);

    void onError(DownloadFile file, int status);
}
