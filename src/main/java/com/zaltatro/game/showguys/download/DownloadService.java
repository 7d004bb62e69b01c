/*
 * Background service that plugs this app's parts into BaseDownloadService. Records persist through
 * DownloadStore into SQLite, transfers run through DefaultDownloader, files go to
 * StoragePaths.downloadDir, and no notification is shown.
 */
package com.zaltatro.game.showguys.download;

import com.zaltatro.downloader.Downloader;
import com.zaltatro.downloader.FileStore;
import com.zaltatro.framework.download.BaseDownloadService;
import com.zaltatro.framework.download.DefaultDownloader;
import com.zaltatro.game.showguys.data.storage.StoragePaths;

public class DownloadService extends BaseDownloadService {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected FileStore createFileStore() {
        return new DownloadStore(this);
    }

    @Override
    protected Downloader createDownloader() {
        return new DefaultDownloader(this);
    }

    @Override
    protected String getDownloadDir() {
        return StoragePaths.downloadDir;
    }

    @Override
    protected boolean shouldShowNotification() {
        return false;
    }
}
