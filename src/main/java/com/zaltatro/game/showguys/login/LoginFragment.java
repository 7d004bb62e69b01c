package com.zaltatro.game.showguys.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.game.showguys.MainFragment;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.data.db.user.UserDao;
import com.zaltatro.game.showguys.login.contract.LoginContract;
import com.zaltatro.game.showguys.login.model.LoginModelImpl;
import com.zaltatro.game.showguys.login.presenter.LoginPresenter;
import com.zaltatro.game.showguys.msg.chat.ContactManager;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.ui.base.BaseFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.ResponseListeners;
import com.zaltatro.game.showguys.utils.ToastUtils;

/**
 * Login screen: WeChat and QQ sign-in through LoginPresenter. A signed-in user is stored as the
 * local login (login_status 1); status 0 then completes the profile (request 18) before the main
 * screen opens.
 */
public class LoginFragment extends BaseFragment implements LoginContract.LoginView, View.OnClickListener {
    private static final int COMPLETE_INFO_REQUEST = 18;
    private LoginContract.ThirdPartyLoginActions actions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sg_fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.sg_btn_login_wechat).setOnClickListener(this);
        view.findViewById(R.id.sg_btn_login_qq).setOnClickListener(this);
        new LoginPresenter(this, new LoginModelImpl());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sg_btn_login_wechat) {
            actions.requestLocation(getActivity());
        } else if (v.getId() == R.id.sg_btn_login_qq) {
            actions.startQqLogin(this);
        }
    }

    @Override
    public void setPresenter(LoginContract.ThirdPartyLoginActions actions) {
        this.actions = actions;
    }

    @Override
    public void onUserLoaded(User user) {
        saveLoginUser(user);
        ContactManager.getInstance().syncContacts();
        if (user.getStatus() == 0) {
            ActivityNavigator.startActivityForResult(getActivity(), CompleteInfoFragment.class, null, COMPLETE_INFO_REQUEST);
        } else {
            ActivityNavigator.startActivity(getActivity(), MainFragment.class, null, false);
            finishActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This screen's WeChat helper leaves the registry, so a later sign-in reaches only the
        // login screen that started it.
        ResponseListeners.getListeners().clear();
    }

    @Override
    public void showError(final String msg) {
        // The presenter reports IM failures from its callback thread.
        post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COMPLETE_INFO_REQUEST) {
            // As on the splash: the main screen follows the profile screen whatever it returned.
            ActivityNavigator.startActivity(getActivity(), MainFragment.class, null, false);
            finishActivity();
        } else if (actions != null) {
            actions.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Marks this user as the one the splash signs in next time, as CompleteInfoFragment does.
     */
    static void saveLoginUser(User user) {
        UserDao.getSqlBuilder().clearLoginStatus();
        user.setLoginStatus(1);
        UserDao.getSqlBuilder().upsertUser(user);
    }
}
