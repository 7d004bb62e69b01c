/*
 * Stand-in for the Hyphenate (EaseMob) IM SDK's EMClient, which no registry serves. There is no IM
 * server: the client keeps its chats in memory. login succeeds for any non-empty name and password
 * (200 when a user is already logged in, as the SDK answers), logout ends the session and drops its
 * chats; both always answer their callback, on the calling thread. As the SDK's auto-login does, the
 * signed-in user is remembered (in shared preferences) until logout.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private Context context;
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (currentUser == null) {
            currentUser = preferences().getString("user", null);
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("im_session", Context.MODE_PRIVATE);
    }

    private void remember(String username) {
        if (context != null) {
            preferences().edit().putString("user", username).apply();
        }
    }

    public Context getContext() {
        return context;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public void login(String username, String password, EMCallBack callback) {
        synchronized (this) {
            if (TextUtils.isEmpty(username)) {
                callback.onError(EMError.INVALID_USER_NAME, "invalid user name");
                return;
            } else if (TextUtils.isEmpty(password)) {
                callback.onError(EMError.INVALID_PASSWORD, "invalid password");
                return;
            } else if (currentUser != null) {
                callback.onError(EMError.USER_ALREADY_LOGIN, "User is already login");
                return;
            }
            currentUser = username;
            remember(username);
        }
        callback.onSuccess();
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
            remember(null);
            chatManager.clear();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
