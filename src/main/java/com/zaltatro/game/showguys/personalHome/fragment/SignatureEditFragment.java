/*
 * Edits the user's signature with a live character counter. The field is filled in from the
 * session user's signature. A commit sends the text as "userIntro" through ShowGuysApi.saveUser
 * while a loading dialog is shown. On success the cached session user gets the new text and the
 * screen goes back; on failure the server message is shown and the screen stays open. Counter
 * updates go through the fragment's message handler with what 1, after the text watcher has stored
 * the new length in currentLength.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.data.pojos.PlaceholderEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback2;
import com.zaltatro.showguys.framework.widget.LoadingDialog;
import com.zaltatro.showguys.framework.widget.PressViews.PressTextView;

import java.util.HashMap;

public class SignatureEditFragment extends BaseTitleFragment implements View.OnClickListener{
    EditText signatureEdit;
    TextView countView;
    PressTextView commitButton;
    private LoadingDialog loadingDialog;
    /**
     * maxLength only feeds the counter text in this class, and currentLength follows the field's
     * contents.
     */
    private int maxLength=50,currentLength=0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleView().setText("个性签名");
        countView = (TextView) findViewById(R.id.sg_signature_tv_count);
        // The counter view is found before this first message, so the handler can show "0/50"
        // before any text is entered.
        sendEmptyMessage(1);
        commitButton= (PressTextView) findViewById(R.id.sg_signature_commit);
        commitButton.setOnClickListener(this);

        signatureEdit= (EditText) findViewById(R.id.sg_et_signature);
        signatureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, after "hello" is typed currentLength is 5 and the counter reads
                // "5/50".
                currentLength=s.toString().length();
                sendEmptyMessage(1);
            }
        });
        // The field is filled in after the watcher is attached, so setText fires afterTextChanged
        // and the counter shows the prefilled length.
        String sign= UserSession.getPreferences().getUser().getSignature();
        if(!TextUtils.isEmpty(sign)){
            signatureEdit.setText(sign);
        }
    }
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what){
            case 1:
                // The counter text is only refreshed here, never set directly by the watcher.
                countView.setText(currentLength+"/"+maxLength);
                break;
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.sg_fragment_edit_signature;
    }


    /**
     * Uses the same lazy, reused dialog as the avatar screen, and is skipped while the activity is
     * finishing or the dialog is already visible.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!getActivity().isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sg_signature_commit:
                showLoading();
                HashMap<String,Object> map=new HashMap<>();
                // The text is captured as a final local so onSuccess stores exactly what was sent,
                // even if the field changes meanwhile.
                final String content=signatureEdit.getText().toString();
                map.put("userIntro",content);
                ShowGuysApi.saveUser(map, new ResponseCallback2<PlaceholderEntity>() {
                    @Override
                    protected void onFailure(int code, String msg) {
                        hideLoading();
                        ToastUtils.show(msg);
                    }

                    @Override
                    protected void onSuccess(PlaceholderEntity response) {
                        hideLoading();
                        User user=UserSession.getPreferences().getUser();
                        // Only the in-memory session user is updated, and only when one exists;
                        // the screen closes either way.
                        if (user!=null){
                            user.setSignature(content);
                        }
                        onBackPressed();
                    }
                });
                break;
        }
    }
}
