package com.zaltatro.showguys.framework.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap blur, done in Java with a separable box blur (one horizontal and one vertical pass).
 */
public class BitmapUtil {

    /**
     * Blurs with the given radius (25 at most, as the platform blur allows).
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        return blur(bitmap, Math.round(Math.min(radius, 25f)), false);
    }

    /**
     * Blurs each pixel over a (2*radius+1)-wide window. With canReuseInBitmap and a mutable
     * bitmap the result is written into the given bitmap; otherwise into a copy.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        Bitmap out = canReuseInBitmap && bitmap.isMutable() ? bitmap
                : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        boxPass(pixels, tmp, w, h, radius, 1, w);
        boxPass(tmp, pixels, h, w, radius, w, 1);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages len pixels along each of count lines (pixel step `step`, line step `lineStep`),
     * clamping the window at the ends.
     */
    private static void boxPass(int[] src, int[] dst, int len, int count, int r, int step, int lineStep) {
        int window = 2 * r + 1;
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, len) * step];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
                int in = src[base + clamp(i + r + 1, len) * step];
                int outP = src[base + clamp(i - r, len) * step];
                a += (in >>> 24) - (outP >>> 24);
                red += ((in >> 16) & 0xff) - ((outP >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((outP >> 8) & 0xff);
                b += (in & 0xff) - (outP & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
