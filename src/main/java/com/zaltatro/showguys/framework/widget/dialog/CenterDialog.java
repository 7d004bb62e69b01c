/*
 * Dialog centered on screen, stretched to full width and sized to its content height, using the
 * center-dialog theme unless another theme id is passed.
 */
package com.zaltatro.showguys.framework.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.showguys.framework.AppResources;

public class CenterDialog extends BaseDialog {

    // 默认的dimAmount
    private float dimAmount = -1;

    private final static int centerTheme = AppResources.Style.sg_theme_centerdialog;

    public CenterDialog(Context context) {
        this(context, centerTheme);
    }

    public CenterDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void configureWindow(Context context, Window window) {
        super.configureWindow(context, window);

        // 取消所有padding
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width fills the window while height follows the content, so the gravity only affects
        // vertical placement.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (dimAmount >= 0)
            params.dimAmount = dimAmount;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }

}
