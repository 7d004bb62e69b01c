/*
 * Converts a dp value to whole pixels using the display density, rounding to the nearest pixel.
 */
package com.zaltatro.game.showguys.app.ui.widgets.util;

import android.content.Context;

public final class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // If the density lookup throws, for example on a null context, the method returns -1. At a
        // density of 3.0, 18 dp gives 54.5, which the cast turns into 54.
        int value = -1;
        try {
            float scale = context.getResources().getDisplayMetrics().density;
            value = (int) (dp * scale + 0.5f);
        } catch (Exception e) {
            // do nothing
        }

        return value;
    }
}
