/*
 * Fragment for the feedback screen, acting as the view in SubmitContract. onViewCreated binds two
 * text fields that drop typed spaces and newlines, and builds a FeedbackPresenter with a
 * SubmitModelImpl. Tapping commit requires non-empty content, shows a loading tip and disables the
 * button until showResult arrives. On success the activity closes; on failure the button is
 * re-enabled and the reason is shown in a toast.
 */
package com.zaltatro.game.showguys.common.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.common.contract.SubmitContract;
import com.zaltatro.game.showguys.common.model.SubmitModelImpl;
import com.zaltatro.game.showguys.common.presenter.FeedbackPresenter;
import com.zaltatro.game.showguys.common.widgets.LoadingTipsView;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;
import com.zaltatro.game.showguys.utils.ToastUtils;

public class FeedbackFragment extends BaseTitleFragment
        implements View.OnClickListener, SubmitContract.FeedbackView {
    EditText contentEdit;
    EditText contactEdit;
    TextView commitButton;
    LoadingTipsView loadingTips;
    SubmitContract.SubmitPresenter presenter;

    /**
     * Drops an insertion only when the whole inserted text is exactly one space or one newline.
     * Typing "a b" key by key loses the space, but pasting "a b" keeps it.
     */
    static class DropFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.toString().contentEquals(" ") || source.toString().contentEquals("\n")) {
                return "";
            }

            return null;
        }
    }
    /**
     * Shared by both fields; setFilters replaces any filters an EditText already had, such as a
     * maximum length set in the layout.
     */
    static private InputFilter[] blankFilter = { new DropFilter() };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // title
        getTitleView().setText("意见反馈");

        loadingTips = (LoadingTipsView) findViewById(R.id.sg_loadingTips);
        contentEdit = (EditText) findViewById(R.id.sg_et_feedback);
        contactEdit = (EditText) findViewById(R.id.sg_et_contact);
        contentEdit.setFilters(blankFilter);
        contactEdit.setFilters(blankFilter);
        commitButton = (TextView) findViewById(R.id.sg_tv_commit);
        commitButton.setOnClickListener(this);

        // The field is assigned from this constructor call; the setPresenter callback the
        // constructor triggers leaves the field untouched.
        presenter = new FeedbackPresenter(this, new SubmitModelImpl());
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.sg_fragment_feedback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_tv_commit:
                String content = textOf(contentEdit);
                String contact = textOf(contactEdit);
                // Only content is required; contact may be null. Content "ok" with an empty
                // contact field submits ("ok", null).
                if (content != null) {
                    loadingTips.showLoading();
                    // Disabling the button blocks a second submit while the request is pending;
                    // showResult re-enables it only on failure.
                    commitButton.setEnabled(false);
                    presenter.submit(content, contact);
                } else {
                    ToastUtils.show("反馈内容不能为空！");
                }
                break;
        }
    }

    /**
     * Returns null for a missing view, null text or an empty string, so callers test a single
     * value.
     */
    private String textOf(EditText editText) {
        if (editText != null && editText.getText() != null) {
            String text = editText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }

        return null;
    }

    @Override
    public void showResult(int code, String message) {
        loadingTips.hide();
        // Code 0 means success as sent by FeedbackPresenter; any other code is treated as failure
        // and shows the message.
        if (code == 0) {
            ToastUtils.show("提交反馈成功");
            finishActivity();
        } else {
            commitButton.setEnabled(true);
            ToastUtils.show(message);
        }
    }

    @Override
    public void setPresenter(SubmitContract.SubmitPresenter presenter) {

    }
}
