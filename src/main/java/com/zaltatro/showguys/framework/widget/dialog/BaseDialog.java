package com.zaltatro.showguys.framework.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * A themed dialog whose window is set up by configureWindow when the dialog is first created, after the
 * subclass's own fields are initialised.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow(getContext(), getWindow());
    }

    protected void configureWindow(Context context, Window window) {
        initWindow(context, window);
    }

    /**
     * The same hook under the name some subclasses override.
     */
    protected void initWindow(Context context, Window window) {
    }
}
