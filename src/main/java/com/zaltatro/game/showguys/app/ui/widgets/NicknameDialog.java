/*
 * A title-less dialog on a transparent window that reads a nickname from a text field, with OK and
 * cancel buttons. Setting the content view in the constructor triggers onContentChanged. That
 * method finds the views, fails fast if either button is missing, gives cancel a default dismiss
 * handler and sets the default button labels. The caller then attaches the OK behaviour, reads
 * getNickname and may call hideKeyboard. Every setter relies on views found in onContentChanged,
 * so none of them works before construction finishes.
 */
package com.zaltatro.game.showguys.app.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;

public class NicknameDialog extends Dialog {

    private LinearLayout layout;
    private TextView okButton;
    private TextView cancelButton;
    private TextView titleView;
    private TextView promptView;
    private EditText nickEdit;
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    /**
     * Installed on the cancel button in onContentChanged. setCancelListener replaces it, so a
     * replacement must call dismiss itself if the dialog should close.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    private Activity activity;

    public NicknameDialog(Activity activity, int theme) {
        super(activity, theme);
        // requestWindowFeature must run before any content is set, which is why it comes before
        // inflateLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Kept for the input method service lookup in hideKeyboard.
        this.activity = activity;
        inflateLayout();
    }

    public NicknameDialog(Activity activity) {
        // A theme of 0 makes Dialog fall back to its default theme.
        this(activity, 0);
    }

    private void inflateLayout() {
        int layoutId = R.layout.sg_layout_dialog_set_nickname;
        setContentView(layoutId);
    }

    @Override
    public void onContentChanged() {
        // onContentChanged runs when setContentView replaces the content, so these lookups happen
        // during construction, inside inflateLayout.
        super.onContentChanged();

        layout = (LinearLayout) findViewById(R.id.kg_dialog_layout);
        okButton = (TextView) findViewById(R.id.kg_common_dialog_btn_ok);
        // A layout without this id fails here, during construction, rather than later inside a
        // setter.
        if (null == okButton) {
            throw new RuntimeException(
                    "Your content must have a ImageButton whose id attribute is 'R.id.kg_common_dialog_btn_ok'");
        }

        cancelButton = (TextView) findViewById(R.id.kg_common_dialog_btn_cancel);
        if (null == cancelButton) {
            throw new RuntimeException(
                    "Your content must have a ImageButton whose id attribute is 'R.id.kg_common_dialog_btn_cancel'");
        }
        // Cancel gets a default dismiss handler; OK gets none until setOkListener is called, so
        // before that a tap on OK does nothing.
        cancelButton.setOnClickListener(cancelListener);

        titleView = (TextView) findViewById(R.id.kg_tv_dialog_title);
        // These three ids are not checked: setTitleText and getNickname throw if the layout lacks
        // them.
        promptView = (TextView) findViewById(R.id.tv_prompt);
        nickEdit = (EditText) findViewById(R.id.kg_et_user_nick_name);
        setOkText("确定");
        setCancelText("取消");
    }

    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setTitleText(String str) {
        titleView.setText(str);
    }

    public void setCancelText(String str) {
        cancelButton.setText(str);
    }

    public void setOkText(String str) {
        okButton.setText(str);
    }

    public String getNickname() {
        // Returns the text exactly as typed, with no trimming; it is an empty string when nothing
        // was entered.
        return nickEdit.getText().toString();
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        try {
            // Any failure here, such as having no focused view, is caught and printed, so this
            // method never throws.
            IBinder binder = getCurrentFocus().getWindowToken();
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binder, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
