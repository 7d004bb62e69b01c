package com.zaltatro.showguys.framework.widget;

import android.content.Context;

/**
 * Holds the status bar height that layouts sized to the screen subtract.
 */
public class ResizeLayoutView {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
