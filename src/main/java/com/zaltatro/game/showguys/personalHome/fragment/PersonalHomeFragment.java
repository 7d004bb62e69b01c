/*
 * Profile screen for another user, loaded through UserDetailPresenter when a non-zero id arrives
 * under the "chatUserName" argument. It configures the collapsing toolbar, hosts a
 * PersonalWorksFragment child for that user, and fills in the child's follow and fan counts in
 * showUser. The message button either opens a chat or, when nobody is signed in, shows a login
 * dialog with request code 6. After a successful login, a UserState event delivered through
 * EventBus resumes the pending action by request code.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.login.LoginDialog;
import com.zaltatro.game.showguys.holder.UserState;
import com.zaltatro.game.showguys.msg.chat2.ChatFragment;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.personalHome.presenter.UserDetailPresenter;
import com.zaltatro.game.showguys.personalHome.model.UserRepository;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.AppBarStateChangeListener;
import com.zaltatro.game.showguys.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalHomeFragment extends PersonalHomeFragment4 implements View.OnClickListener {
    long userId;
    PersonalWorksFragment tabFragment;
    LoginDialog loginDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            // The id is read from the "chatUserName" key as a long and stays 0 when the key is
            // absent.
            userId = data.getLong("chatUserName");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new UserDetailPresenter(this, new UserRepository());
        // With an id of 0, no profile is requested.
        if (userId != 0) {
            presenter.loadUser(userId);
        }
        getMessageButton().setVisibility(View.VISIBLE);
        getMessageButton().setOnClickListener(this);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The title is shown only when the app bar is fully collapsed. It is hidden when the bar
        // is expanded and at every intermediate offset.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    titleView.setVisibility(View.GONE);
                } else if (state == State.COLLAPSED) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
        });

        toolbar.setNavigationIcon(R.drawable.sg_img_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // The child works fragment receives the same userId plus type 2 and is placed through the
        // child fragment manager into sg_framelayout.
        tabFragment = new PersonalWorksFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        bundle.putInt("type", 2);
        tabFragment.setArguments(bundle);
        FragmentTransaction fragmentTx = getChildFragmentManager().beginTransaction();
        fragmentTx.replace(R.id.sg_framelayout, tabFragment);
        fragmentTx.commit();
    }

    @Override
    public void showUser(User user) {
        super.showUser(user);
        titleView.setText(user.getNickName());
        tabFragment.setConcernNum(user.getFollowNum());
        tabFragment.setFansNum(user.getFansNum());
        tabFragment.showCount(user.getFollowState());
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.sg_iv_message) {
            // With no signed-in user, a login dialog with request code 6 is shown through the
            // throttled helper. handleLoginEvent picks up that code after login to open the chat.
            if (UserSession.getPreferences().getUser() == null) {
                loginDialog = new LoginDialog(this, 6);
                CommonUtils.showDialogThrottled(getContext(), loginDialog);
            } else {
                openChat();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only while the login dialog is showing; otherwise they are
        // dropped.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    private void openChat() {
        // Nothing happens until the user field holds a profile. The chat receives that user's
        // easymob name, nickname, head URL and id.
        if (user != null) {
            String username = user.getEasymobName();
            Bundle bundle = ChatFragment.createLegacyArguments(username, user.getNickName(), user.getHeadUrl(), user.getUserId());
            ActivityNavigator.startActivity(getActivity(), ChatFragment.class, bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is paired with unregistration in onDestroyView, so events arrive only while
        // the view exists, and each view creation registers exactly once.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    // 登录成功后按请求码继续之前的操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(UserState event) {
        // Event type 1 resumes the pending action. Code 6 opens the chat started from the message
        // button, and code 16 reloads the profile for the same userId.
        if (event.getEventType() == 1) {
            if (event.getRequestCode() == 6) {
                openChat();
            } else if (event.getRequestCode() == 16) {
                presenter.loadUser(userId);
            }

        } else if (event.getEventType() == 2) {

        } else if (event.getEventType() == 3) {
        }
    }
}
