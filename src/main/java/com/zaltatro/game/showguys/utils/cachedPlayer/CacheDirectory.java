package com.zaltatro.game.showguys.utils.cachedPlayer;

import android.content.Context;

import com.zaltatro.game.showguys.data.storage.StoragePaths;

import java.io.File;

/**
 * Folders of the player's caches: the caching proxy's folder, and the folder videos are
 * downloaded to.
 */
public class CacheDirectory {

    /**
     * The caching proxy's folder. It lies outside the app's cache folders (CacheCleaner.getCacheDirs),
     * so the settings screen, which sizes and clears both, counts it once.
     */
    public static File getDirectory(Context context) {
        return new File(context.getFilesDir(), "video-cache");
    }

    /** The folder "clear cache" empties for the player: the proxy's folder. */
    public static File getCacheDir(Context context) {
        return getDirectory(context);
    }

    /** The folder downloaded videos are kept in. */
    public static File getStorageDir(Context context) {
        return new File(StoragePaths.downloadDir);
    }
}
