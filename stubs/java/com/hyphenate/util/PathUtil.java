/*
 * Stand-in for the Hyphenate (EaseMob) IM SDK's PathUtil, which no registry serves: the folder for
 * chat images, under the app's external files folder (its files folder when there is none).
 */
package com.hyphenate.util;

import android.content.Context;

import com.hyphenate.chat.EMClient;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    public File getImagePath() {
        Context context = EMClient.getInstance().getContext();
        File base = context.getExternalFilesDir(null);
        return new File(base != null ? base : context.getFilesDir(), "image");
    }
}
