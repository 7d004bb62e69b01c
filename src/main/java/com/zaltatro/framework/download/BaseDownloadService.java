package com.zaltatro.framework.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zaltatro.downloader.Downloader;
import com.zaltatro.downloader.FileStore;

/**
 * Bound service that runs downloads: the subclass gives the task store, the downloader and the
 * default folder; clients get a {@link DownloadBinder} from onBind.
 */
public abstract class BaseDownloadService extends Service {
    private DownloadBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DownloadBinder(createFileStore(), createDownloader(), getDownloadDir());
    }

    protected abstract FileStore createFileStore();

    protected abstract Downloader createDownloader();

    /** Folder for tasks whose params give no save path. */
    protected abstract String getDownloadDir();

    /** Whether downloads should show in the notification area; this base shows none. */
    protected boolean shouldShowNotification() {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        binder.shutdown();
        super.onDestroy();
    }
}
