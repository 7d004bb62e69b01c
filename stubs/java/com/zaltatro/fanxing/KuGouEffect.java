package com.zaltatro.fanxing;

import com.zaltatro.showguys.video.videoutils.PixelTransUtils;

/**
 * Stand-in for the closed beauty and face-sticker renderer (a native GL library). It keeps the
 * settings it is given and turns each NV21 camera frame into the RGBA output frame (rotated,
 * mirrored and scaled to the output size) through the app's pixel-format library; it applies no
 * beauty filter and draws no stickers, and draws nothing to the GL surface.
 */
public class KuGouEffect {
    private static String assetsPath;
    private int rotation;
    private int flipX;
    private int flipY;
    private int outputWidth;
    private int outputHeight;
    private int beautyLevel;
    private int faceAREnable;
    private String animatePath;

    public static void staticSetAssetsPath(String path) {
        assetsPath = path;
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    public void setImageRotation(int rotation, int flipX, int flipY) {
        this.rotation = rotation;
        this.flipX = flipX;
        this.flipY = flipY;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void setFaceAREnable(int enable) {
        faceAREnable = enable;
    }

    public void setAnimatePath(String path) {
        animatePath = path;
    }

    public void updateOneFaceData(int num, int frameHeight, int frameWidth, float[] shape, float[] translation,
                                  float[] rotation, float[] pupils, boolean flipY) {
    }

    public void render(byte[] nv21, int width, int height, int format) {
    }

    /**
     * Writes the frame as RGBA of the output size (the frame's own size, rotated, when none is set)
     * into out.
     */
    public void renderWithDest(byte[] out, byte[] nv21, int width, int height, int format) {
        boolean turned = rotation == 90 || rotation == 270;
        int w = outputWidth > 0 ? outputWidth : (turned ? height : width);
        int h = outputHeight > 0 ? outputHeight : (turned ? width : height);
        PixelTransUtils.Nv21ToArgbScale(nv21, width, height, out, w, h, rotation);
        if (flipX == 0 && flipY == 0) {
            return;
        }
        byte[] copy = out.clone();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx = flipX != 0 ? w - 1 - x : x;
                int sy = flipY != 0 ? h - 1 - y : y;
                System.arraycopy(copy, (sy * w + sx) * 4, out, (y * w + x) * 4, 4);
            }
        }
    }

    public void destroy() {
    }
}
