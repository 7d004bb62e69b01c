/*
 * Converts dp to pixels and reads the screen width from a context's display metrics, falling back
 * to the application context stored by init when the caller passes null.
 */
package com.zaltatro.showguys.framework.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * dp to pixel conversion with the display metrics, and screen size.
 */
public class DensityUtil {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static DisplayMetrics metrics(Context context) {
        // With a null context, init must have run first, or ctx is null and this throws.
        Context ctx = context != null ? context : appContext;
        return ctx.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
