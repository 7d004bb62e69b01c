package com.zaltatro.game.showguys.easeui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hyphenate.util.PathUtil;

import java.io.File;

public class ImageUtils {

    /**
     * The thumbnail of an image sits in the chat image folder as "th" + the image's file name.
     */
    public static String getThumbnailPath(String localUrl) {
        return new File(PathUtil.getInstance().getImagePath(), "th" + new File(localUrl).getName()).getAbsolutePath();
    }

    /**
     * Decodes the image subsampled by a power of two no larger than needed to fit width x height.
     */
    public static Bitmap decodeScaleImage(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
