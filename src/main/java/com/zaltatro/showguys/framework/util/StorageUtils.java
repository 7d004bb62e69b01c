package com.zaltatro.showguys.framework.util;

import android.os.Environment;

/**
 * State of the external storage.
 */
public class StorageUtils {

    public static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Whether the external storage has at least the given number of free bytes.
     */
    public static boolean hasEnoughSpace(long bytes) {
        return Environment.getExternalStorageDirectory().getUsableSpace() >= bytes;
    }
}
