/*
 * Dialog pinned to the bottom of the screen, full screen width and content height, using the
 * bottom-dialog theme, with an optional dim level.
 */
package com.zaltatro.showguys.framework.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.showguys.framework.AppResources;

public class BottomDialog extends BaseDialog {

    // 默认的dimAmount
    private float dimAmount = -1;

    private final static int bottomTheme = AppResources.Style.sg_theme_bottomdialog;

    public BottomDialog(Context context) {
        this(context, bottomTheme);
    }

    private BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Stored only; it reaches the window when configureWindow runs.
     */
    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    @Override
    protected void configureWindow(Context context, Window window) {
        super.configureWindow(context, window);

        // 取消所有padding
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (dimAmount >= 0)
            params.dimAmount = dimAmount;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
    }

}
