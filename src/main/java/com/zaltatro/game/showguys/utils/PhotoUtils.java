package com.zaltatro.game.showguys.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.zaltatro.game.showguys.data.storage.StoragePaths;

import java.io.File;
import java.io.IOException;

/**
 * Avatar photo helpers for the profile editor: the EXIF rotation of a camera photo, a square crop
 * written to StoragePaths.userIconPath, and rotating a bitmap.
 */
public class PhotoUtils {

    /**
     * The request code the crop result comes back under (PersonInfoFragment's REQUEST_PICTURE_CUT).
     */
    public static final int REQUEST_PICTURE_CUT = 3;

    /**
     * 0, 90, 180 or 270; 0 when the file has no rotation tag or cannot be read.
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Starts the system crop screen on uri for a 1:1 image saved to StoragePaths.userIconPath; the
     * fragment gets the result under REQUEST_PICTURE_CUT.
     */
    public static void cropImage(Fragment fragment, Uri uri) {
        new File(StoragePaths.avatarDir).mkdirs();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("output", Uri.fromFile(new File(StoragePaths.userIconPath)));
        fragment.startActivityForResult(intent, REQUEST_PICTURE_CUT);
    }

    /**
     * Returns a copy turned back by degree (counter-clockwise for positive values, so the negated
     * readPictureDegree angle turns a photo upright); a null bitmap gives null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(-degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
