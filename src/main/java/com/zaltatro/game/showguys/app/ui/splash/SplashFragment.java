/*
 * Runs the start-up routing behind the splash screen. Messages form a chain: a stored logged-in
 * user is looked up and its token is checked with the server. Only after a successful check does
 * it try to sign in to the chat client. It then waits until at least a second has passed since the
 * view was created. Finally it opens the login, info-completion or main screen from the session
 * state. The step handlers share the user, localUserValid and startTime fields. MSG_START travels
 * through sendEmptyMessage and onHandleMessage, while the other codes use sendWhat and
 * handleWorkerMessage.
 */
package com.zaltatro.game.showguys.app.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zaltatro.game.showguys.MainFragment;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.login.CompleteInfoFragment;
import com.zaltatro.game.showguys.login.LoginFragment;
import com.zaltatro.game.showguys.data.db.user.UserDao;
import com.zaltatro.game.showguys.msg.chat.ContactManager;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.UserResponse;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.ui.base.FragmentWorker;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.util.Logger;

import java.util.List;

public class SplashFragment extends FragmentWorker {
    private final String TAG = "SplashFragment";
    /**
     * Chain order: CHECK_LOCAL_USER, then ONLINE_LOGIN (sent only from a successful token check),
     * then WAIT (repeated until a second has passed), then MSG_START.
     */
    private final int MSG_CHECK_LOCAL_USER = 1;
    private final int MSG_ONLINE_LOGIN = 2;
    private final int MSG_WAIT = 3;
    /**
     * Shares the value 1 with MSG_CHECK_LOCAL_USER. It is kept apart by going through
     * sendEmptyMessage and onHandleMessage rather than sendWhat and handleWorkerMessage.
     */
    private final int MSG_START = 1;
    /**
     * Set in onCreateView; the MSG_WAIT step measures the minimum splash time from this moment.
     */
    long startTime;
    /**
     * Read only by the MSG_ONLINE_LOGIN step to decide whether to sign in to the chat client.
     */
    boolean localUserValid = false;
    /**
     * The stored row is replaced by the server's copy when the token check returns a user with a
     * nickname; MSG_ONLINE_LOGIN reads its chat name and password.
     */
    User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sg_fragment_splash, null);
        startTime = System.currentTimeMillis();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the chain once the view exists.
        sendWhat(MSG_CHECK_LOCAL_USER);
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what){
            case MSG_CHECK_LOCAL_USER:
                //如果数据库有数据,表示有用户登录过
                List<User> users = UserDao.getSqlBuilder().findWhere("login_status", "1");
                // A null result and an empty list are handled the same way: the session user is
                // cleared and the chain skips straight to MSG_WAIT.
                if (users!=null){
                    if (users.size() > 0){
                        // When several rows match, only the first is used.
                        user = users.get(0);
                        // The check is asynchronous, and this branch sends no message itself; the
                        // callback chooses the next step.
                        ShowGuysApi.verifyToken(user.getUserId(), user.getToken(), user.getLoginAppId(), new ResponseCallback<UserResponse>() {
                            @Override
                            public void onSuccess(UserResponse response) {
                                // A response with no user or nickname still moves on to
                                // MSG_ONLINE_LOGIN, but keeps the stored user and leaves the
                                // session unchanged.
                                if (response != null && response.getUser() != null && response.getUser().getNickName() != null){
                                    Logger.debug("本地已登录用户成功通过验证");
                                    localUserValid = true;
                                    // Carries the stored login status over to the server copy
                                    // before that copy replaces user and becomes the session user.
                                    response.getUser().setLoginStatus(user.getLoginStatus());
                                    user = response.getUser();
                                    UserSession.getPreferences().setUser(user);
                                }
                                sendWhat(MSG_ONLINE_LOGIN);
                            }

                            @Override
                            public void onError(int networkCode) {
                                Logger.debug("本地已登录用户未通过验证");
                                // Clearing the session makes MSG_START route to the login screen;
                                // the chat sign-in step is skipped.
                                UserSession.getPreferences().setUser(null);
                                sendWhat(MSG_WAIT);
                            }
                        });
                        // Sets the flag as soon as the request is issued, independent of what
                        // onSuccess later finds.
                        localUserValid = true;
                    } else {
                        Logger.debug("本地没有已登录用户");
                        UserSession.getPreferences().setUser(null);
                        sendWhat(MSG_WAIT);
                        break;
                    }
                } else {
                    UserSession.getPreferences().setUser(null);
                    Logger.debug("没有已登录用户");
                    sendWhat(MSG_WAIT);
                    break;
                }
                break;
            case MSG_ONLINE_LOGIN:
                if (localUserValid) {
                    String uname = EMClient.getInstance().getCurrentUser();
                    if (user != null && user.getEasymobName() != null) {
                        // If the chat client is already signed in as this user's chat account, the
                        // session is reused: local conversations and groups are loaded, contacts
                        // synced and IM state set to 1, all without a new login.
                        if (EMClient.getInstance().isLoggedInBefore() && user.getEasymobName().equals(uname)) {
                            EMClient.getInstance().chatManager().loadAllConversations();
                            EMClient.getInstance().groupManager().loadAllGroups();
                            ContactManager.getInstance().syncContacts();
                            user.setImLoginState(1);
                            Logger.debug("环信登录成功");
                        } else {
                            // For a different or absent account, any existing chat session is
                            // signed out before logging in as this user.
                            if (EMClient.getInstance().isLoggedInBefore()) {
                                EMClient.getInstance().logout(true, null);
                            }
                            // The login is asynchronous, and MSG_WAIT is sent below without
                            // waiting for it, so the splash can end before the login finishes.
                            EMClient.getInstance().login(user.getEasymobName(), user.getEasymobPwd(), new EMCallBack() {
                                @Override
                                public void onSuccess() {
                                    Logger.debug("logintime", "EMClient login onSuccess:" + System.currentTimeMillis());
                                    EMClient.getInstance().groupManager().loadAllGroups();
                                    EMClient.getInstance().chatManager().loadAllConversations();
                                }

                                @Override
                                public void onProgress(int progress, String status) {

                                }

                                @Override
                                public void onError(final int code, String message) {
                                    Logger.debug("logintime", "EMClient login onError:" + code + ":" + System.currentTimeMillis());
                                    // 200: already logged in, 207: account removed, 206: logged in on another device
                                    if (code != 200) {
                                        if (code == 207) {

                                            Log.i(TAG, "登录失败，帐号已经被移除");
                                        } else if (code == 206) {
                                            Log.i(TAG, "登录失败，帐号在其他设备登录");
                                        } else {
                                            Log.i(TAG, "登录失败，检查网络");
                                        }
                                        ToastUtils.show("登录失败");
                                    }
                                }
                            });
                            // Logged each time this branch starts a login, before the login result
                            // is known.
                            Logger.error("环信用户名不匹配");
                        }
                    } else {
                        // With no user or chat name, only an error toast is shown; the flow still
                        // continues to MSG_WAIT.
                        Logger.error("im登录失败");
                        ToastUtils.show("im登录失败");
                    }
                }
                // Reached whether or not a chat sign-in was attempted, so the splash always moves
                // on.
                sendWhat(MSG_WAIT);
                break;
            case MSG_WAIT:
                // keep the splash screen visible for at least one second
                long now = System.currentTimeMillis();
                long interval = now - startTime;
                // Example: 300 ms after onCreateView, delay is 700, so MSG_WAIT is re-queued for
                // 700 ms later; on that pass elapsed is about 1000 and the check repeats.
                long delay = 1000L - interval;
                // A delay of exactly 0 is not below zero, so MSG_WAIT is re-queued with no delay
                // and the start happens on a later pass.
                if (delay < 0){
                    sendEmptyMessage(MSG_START);
                } else {
                    sendWhatDelayed(MSG_WAIT, 1000L - interval);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("onActivityResult" + requestCode);
        // 18 is the request code used when MSG_START opens CompleteInfoFragment. The result code
        // and data are not checked, so any return from that screen leads to the main screen and
        // closes the splash.
        if (requestCode == 18){
            ContactManager.getInstance().syncContacts();
            ActivityNavigator.startActivity(getContext(), MainFragment.class);
            finishActivity();
        }
    }

    @Override
    protected void onHandleMessage(android.os.Message message) {
        super.onHandleMessage(message);
        switch (message.what){
            case MSG_START:
                // The session was set during the check step: cleared when no user was found or the
                // check failed, and set to the server's user after a valid response.
                if (UserSession.getPreferences().isLoggedIn()) {
                    // Status 0 opens the info screen for result 18 and leaves this activity open,
                    // so onActivityResult can finish the hand-off; any other status goes straight
                    // to the main screen.
                    if (UserSession.getPreferences().getUser().getStatus() == 0) {
                        //需要完善资料
                        ActivityNavigator.startActivityForResult(getActivity(), CompleteInfoFragment.class, null, 18);
                    } else {
                        ActivityNavigator.startActivity(getActivity(), MainFragment.class, null, false);
                        finishActivity();
                    }
                } else {
                    // Not logged in: open the login screen and close the splash.
                    ActivityNavigator.startActivity(getActivity(), LoginFragment.class, null, false);
                    finishActivity();
                }
                break;
        }
    }
}
