/*
 * Two-button confirmation dialog that reports the user's choice through DialogCallback. The
 * callback also receives a caller-chosen request code and tag, so one callback can tell several
 * dialogs apart. The message and button labels can be supplied before the dialog is shown;
 * onCreate applies whichever are non-null over the layout's defaults. Either button notifies the
 * callback, if one is set, and then dismisses the dialog.
 */
package com.zaltatro.game.showguys.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.widget.dialog.BaseDialog;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    TextView messageView;
    TextView cancelButton;
    TextView confirmButton;
    String message;
    String confirmLabel;
    String cancelLabel;
    public DialogCallback callback;
    /**
     * Passed back unchanged in onResult so the caller can tell which dialog answered; it stays 0
     * unless set.
     */
    int requestCode;
    Object tag;

    public interface DialogCallback {
        void onResult(int requestCode, int which, Object tag);
    }

    /**
     * Uses the popup theme and holds the message until onCreate, when the view exists to show it.
     */
    public ConfirmDialog(Context context, String message, int requestCode) {
        this(context, R.style.sg_PopDialogTheme);
        this.message = message;
        this.requestCode = requestCode;
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_dialog_draftwarning);

        messageView = (TextView) findViewById(R.id.sg_tv_msg);
        cancelButton = (TextView) findViewById(R.id.sg_tv_cancel);
        confirmButton = (TextView) findViewById(R.id.sg_tv_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Stored values are applied here because the views do not exist until onCreate runs.
        if (message != null) {
            messageView.setText(message);
        }
        if (confirmLabel != null) {
            confirmButton.setText(confirmLabel);
        }
        if (cancelLabel != null) {
            cancelButton.setText(cancelLabel);
        }
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Only updates an already created view; before onCreate the call has no effect, so the message
     * for the first display must come through the constructor.
     */
    public void setMessage(String message) {
        if (message != null && messageView != null) {
            messageView.setText(message);
        }
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_tv_cancel:
                // The callback is optional; the dialog is dismissed whether or not one is set.
                if (callback != null) {
                    // 2 = cancel
                    callback.onResult(requestCode, 2, tag);
                }
                dismiss();
                break;
            case R.id.sg_tv_confirm:
                if (callback != null) {
                    // 1 = confirm
                    callback.onResult(requestCode, 1, tag);
                }
                dismiss();
                break;
        }
    }

    /**
     * A null label is ignored, keeping any earlier label or the layout default; the label is
     * applied only in onCreate, so it must be set before the dialog is first shown.
     */
    public void setConfirmLabel(String label) {
        if (label != null) {
            this.confirmLabel = label;
        }
    }

    public void setCancelLabel(String label) {
        if (label != null) {
            cancelLabel = label;
        }
    }

}
