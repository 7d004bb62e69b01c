package com.zaltatro.showguys.framework.util;

import android.content.Context;

/**
 * The same dp to pixel conversion as {@link DensityUtil}, under the names its callers use.
 */
public class DensityUtil2 {

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }
}
