/*
 * A centered dialog with three choice rows and a cancel row, built from a fixed layout. The
 * constructor inflates the layout, then initViews sets each choice row's label in code and wires
 * its click. Each choice row passes its tap to the listener given through the matching setter.
 * Cancel only dismisses. The rows read the listener fields at click time, so listeners may be set
 * before or after the dialog is shown.
 */
package com.zaltatro.game.showguys.app.ui.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.widget.dialog.CenterDialog;

public class GenderDialog extends CenterDialog {

    private TextView maleView;
    private TextView femaleView;
    private TextView unspecialView;
    private TextView cancelView;

    private View.OnClickListener maleListener;
    private View.OnClickListener femaleListener;
    private View.OnClickListener unspecialListener;

    public GenderDialog(Context context) {
        super(context);
        // Taps outside the dialog also close it, in addition to the cancel row.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.sg_layout_dialog_modify_user_gender);
        // Must follow setContentView, because findViewById finds these rows only once the layout
        // is inflated.
        initViews();
    }

    private void initViews() {
        maleView = (TextView) findViewById(R.id.sg_person_info_dialog_tv_male);
        // The label is set in code, so it overrides any text the layout gives this row.
        maleView.setText("男");
        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the tap a no-op, and the dialog stays open; a non-null one
                // must dismiss the dialog itself if it should close.
                if (maleListener != null) {
                    maleListener.onClick(v);
                }
            }
        });

        femaleView = (TextView) findViewById(R.id.sg_person_info_dialog_tv_female);
        femaleView.setText("女");
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (femaleListener != null) {
                    femaleListener.onClick(v);
                }
            }
        });

        unspecialView = (TextView) findViewById(R.id.sg_person_info_dialog_tv_unspecial);
        unspecialView.setText("不限性别");
        unspecialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unspecialListener != null) {
                    unspecialListener.onClick(v);
                }
            }
        });

        cancelView = (TextView) findViewById(R.id.sg_person_info_dialog_tv_cancel);
        // Cancel notifies no caller listener; it only closes the dialog.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnMaleListener(View.OnClickListener onMaleListener) {
        maleListener = onMaleListener;
    }

    public void setOnFemaleListener(View.OnClickListener onFemaleListener) {
        femaleListener = onFemaleListener;
    }

    public void setOnUnspecialListener(View.OnClickListener onUnspecialGenderListener) {
        unspecialListener = onUnspecialGenderListener;
    }
}
