/*
 * Base for fragments that gives each one a main-looper handler holding it only weakly, plus a
 * local broadcast receiver for actions chosen by subclasses. onCreate builds the handler and asks
 * registerActions for action names, registering a receiver only when the list is non-empty.
 * Received broadcasts go to handleBroadcast, and handler messages go to onHandleMessage. onDestroy
 * drops pending handler work and unregisters the receiver. The message and post helpers do
 * nothing, or return null, before onCreate has made the handler.
 */
package com.zaltatro.game.showguys.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.game.showguys.login.LoginFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseFragment extends Fragment {
    private WeakHandler handler;
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new WeakHandler(this);
        IntentFilter filter = new IntentFilter();
        ArrayList<String> receiveActionList = new ArrayList<>();
        // Subclasses that override registerActions must keep the logout action, for example by
        // calling super, or the default logout handling never receives it.
        registerActions(receiveActionList);
        if (receiveActionList.size() > 0) {
            for (String action : receiveActionList) {
                filter.addAction(action);
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BaseFragment.this.handleBroadcast(context, intent, intent.getAction());
                }
            };
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    protected void registerActions(ArrayList<String> receiveActionList) {
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_LOGOUT");
    }

    protected void handleBroadcast(Context context, Intent intent, String action) {
        // A logout broadcast finishes the host activity for every fragment except LoginFragment
        // instances.
        if (intent.getAction().equalsIgnoreCase("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_LOGOUT") && !(this instanceof LoginFragment)) {
            finishActivity();
        }
    }

    protected void sendAction(String action) {
        sendLocalBroadcast(new Intent(action));
    }

    protected void sendLocalBroadcast(final Intent it) {
        // Sent through the handler, so a broadcast still pending when onDestroy clears the queue
        // is never sent.
        post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(it);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending message and runnable for this handler.
            handler.removeCallbacksAndMessages(null);
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    /**
     * Static, with a WeakReference, so queued messages do not keep a destroyed fragment reachable;
     * once the fragment is collected, its messages are dropped.
     */
    private static class WeakHandler extends Handler {
        WeakReference<BaseFragment> fragmentRef;

        public WeakHandler(BaseFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onHandleMessage(msg);
            }
        }
    }

    /**
     * Does nothing by default; subclasses override it to handle messages sent through the helpers
     * below.
     */
    protected void onHandleMessage(Message msg) {

    }

    protected void sendMessage2(Message msg) {
        if (handler != null) handler.sendMessage(msg);
    }

    protected void sendEmptyMessage(int what) {
        if (handler != null) handler.sendEmptyMessage(what);
    }

    protected void sendEmptyMessageDelayed(int what, long delayMills) {
        if (handler != null) handler.sendEmptyMessageDelayed(what, delayMills);
    }

    protected void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    protected void postDelayed2(Runnable runnable, long delayMillis) {
        if (handler != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    protected Message obtainMessage(int what) {
        if (handler != null) {
            return handler.obtainMessage(what);
        } else {
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes touches that land on empty areas, so they do not fall through
        // to views beneath the fragment.
        view.setClickable(true);
    }

    public View findViewById2(int id) {
        return getView() != null ? getView().findViewById(id) : null;
    }

    /**
     * Returns null before the view exists or after it is destroyed.
     */
    public View findViewById(int id) {
        return findViewById2(id);
    }

    public boolean canPopBack() {
        return false;
    }

    /**
     * Default back handling closes the whole activity and reports the press as consumed.
     */
    public boolean onBackPressed() {
        finishActivity();
        return true;
    }

    public void finishActivity() {
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Needs an attached activity. Without a focused view there is no window token, so nothing is
     * hidden.
     */
    public void hideKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
