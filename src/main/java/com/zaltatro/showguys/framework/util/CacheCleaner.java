package com.zaltatro.showguys.framework.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Sizes and clears the app's cache folders.
 */
public class CacheCleaner {

    public interface CleanCallback {
        void onSuccess();

        void onError(String error);
    }

    /**
     * The app's own cache folders: the internal one and, when present, the external one.
     */
    public static ArrayList<File> getCacheDirs(Context context) {
        ArrayList<File> dirs = new ArrayList<>();
        dirs.add(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            dirs.add(external);
        }
        return dirs;
    }

    /**
     * Total size in bytes of the files under dir (or of dir itself when it is a file).
     */
    public static long getDirSize(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return dir.isFile() ? dir.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getDirSize(child);
        }
        return size;
    }

    /**
     * Deletes the contents of the app's cache folders and of the given folders (the folders stay)
     * on a background thread; the callback runs on the main thread.
     */
    public static void clearCacheAsync(final Context context, final CleanCallback callback, final String... dirs) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<File> targets = getCacheDirs(context);
                for (String dir : dirs) {
                    targets.add(new File(dir));
                }
                final ArrayList<String> failed = new ArrayList<>();
                for (File dir : targets) {
                    File[] children = dir.listFiles();
                    if (children == null) {
                        continue;
                    }
                    for (File child : children) {
                        if (!FileUtils2.deleteRecursive(child.getPath())) {
                            failed.add(child.getPath());
                        }
                    }
                }
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failed.isEmpty()) {
                            callback.onSuccess();
                        } else {
                            callback.onError("无法删除 " + failed.get(0));
                        }
                    }
                });
            }
        });
    }
}
