/*
 * Dialog that only applies the popup theme and otherwise behaves as BaseDialog.
 */
package com.zaltatro.showguys.framework.widget.dialog;

import android.content.Context;

import com.zaltatro.showguys.framework.AppResources;

public class PopupDialog extends BaseDialog {

    public PopupDialog(Context context) {
        super(context, AppResources.Style.sg_poptheme);
    }

}
