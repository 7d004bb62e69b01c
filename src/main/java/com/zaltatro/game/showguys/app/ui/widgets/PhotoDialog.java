/*
 * A bottom dialog with three rows: take photo, album and cancel. Each row passes its tap to a
 * listener the caller sets, read at click time, and does nothing while that listener is null. No
 * row dismisses the dialog by itself, not even cancel. Listeners must call dismiss when the dialog
 * should close; only a tap outside the dialog closes it without one.
 */
package com.zaltatro.game.showguys.app.ui.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.widget.dialog.BottomDialog;

public class PhotoDialog extends BottomDialog {

    private TextView takePhotoView;
    private TextView albumView;
    private TextView cancelView;

    private View.OnClickListener takePhotoListener;
    private View.OnClickListener albumListener;
    private View.OnClickListener cancelListener;

    public PhotoDialog(Activity activity) {
        super(activity);
        // A tap outside the dialog cancels it without going through any of the listeners.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.sg_layout_dialog_modify_user_photo);
        // Must follow setContentView, because the rows are found in the inflated layout.
        initViews();
    }

    private void initViews() {
        takePhotoView = (TextView) findViewById(R.id.sg_person_info_dialog_tv_take_photo);
        albumView = (TextView) findViewById(R.id.sg_person_info_dialog_tv_album);
        cancelView = (TextView) findViewById(R.id.sg_person_info_dialog_tv_cancel);

        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (takePhotoListener != null) {
                    takePhotoListener.onClick(v);
                }
            }
        });

        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumListener != null) {
                    albumListener.onClick(v);
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cancel listener set, tapping cancel leaves the dialog open.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
    }

    public void setOnTakePhotoListener(View.OnClickListener onTakePhotoListener) {
        takePhotoListener = onTakePhotoListener;
    }

    public void setOnCancelModifyListener(View.OnClickListener onCancelModifyListener) {
        cancelListener = onCancelModifyListener;
    }

    public void setOnAlbumListener(View.OnClickListener onAlbumListener) {
        albumListener = onAlbumListener;
    }
}
