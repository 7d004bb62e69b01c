/*
 * A dialog offering WeChat and QQ sign-in on top of a host fragment. The constructor creates a
 * LoginPresenter, and the click and result handlers use the actions it receives through
 * setPresenter. QQ login is started from the host fragment, so the host must pass its activity
 * results to dispatchActivityResult. On success the user is saved as the local login, contacts are
 * synced and the dialog closes. A user with status 0 is then sent to CompleteInfoFragment under
 * requestCode, and the host screen stays open.
 */
package com.zaltatro.game.showguys.login;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.login.contract.LoginContract;
import com.zaltatro.game.showguys.login.model.LoginModelImpl;
import com.zaltatro.game.showguys.login.presenter.LoginPresenter;
import com.zaltatro.game.showguys.msg.chat.ContactManager;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.widget.dialog.CenterDialog;

/**
 * Login prompt shown over a screen that needs a signed-in user. It signs in like LoginFragment;
 * a user whose profile is incomplete is then sent to CompleteInfoFragment with the dialog's
 * request code, so the host fragment hears of the result.
 */
public class LoginDialog extends CenterDialog implements LoginContract.LoginView, View.OnClickListener {
    private final Fragment fragment;
    /**
     * Changeable through setRequestCode, so a kept dialog can start the profile screen under
     * another code.
     */
    private int requestCode;
    private LoginContract.ThirdPartyLoginActions actions;

    public LoginDialog(Fragment fragment, int requestCode) {
        // The fragment must be attached here, since its activity is the dialog's context.
        super(fragment.getActivity());
        this.fragment = fragment;
        this.requestCode = requestCode;
        setContentView(R.layout.sg_dialog_login);
        findViewById(R.id.sg_btn_login_wechat).setOnClickListener(this);
        findViewById(R.id.sg_btn_login_qq).setOnClickListener(this);
        new LoginPresenter(this, new LoginModelImpl());
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sg_btn_login_wechat) {
            actions.requestLocation(getContext());
        } else if (v.getId() == R.id.sg_btn_login_qq) {
            actions.startQqLogin(fragment);
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        actions.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setPresenter(LoginContract.ThirdPartyLoginActions actions) {
        this.actions = actions;
    }

    @Override
    public void onUserLoaded(User user) {
        LoginFragment.saveLoginUser(user);
        ContactManager.getInstance().syncContacts();
        dismiss();
        // The profile screen is skipped when the fragment has meanwhile lost its activity.
        if (user.getStatus() == 0 && fragment.getActivity() != null) {
            ActivityNavigator.startActivityForResult(fragment.getActivity(), CompleteInfoFragment.class, null, requestCode);
        }
    }

    @Override
    public void showError(final String msg) {
        // The dialog isn't a view, so one of its buttons posts the toast to the main thread,
        // because the presenter may report errors from its callback thread.
        findViewById(R.id.sg_btn_login_qq).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(msg);
            }
        });
    }
}
