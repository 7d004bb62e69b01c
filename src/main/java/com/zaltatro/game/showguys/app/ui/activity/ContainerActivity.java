/*
 * Runs many screens through one activity. The caller packs a fragment class name, its argument
 * bundle and an animation switch into the intent, and onCreate turns them back into a fragment
 * placed in the content container. The fragment is kept in a field so that back presses, results
 * and permission answers can be forwarded to it. While resumed, the activity is registered with
 * the chat helper, and it leaves that helper on stop.
 */
package com.zaltatro.game.showguys.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.easeui.helper.EaseSdkHelper;
import com.zaltatro.game.showguys.ui.base.BaseFragment;
import com.zaltatro.showguys.framework.base.BaseActivity;

/**
 * Hosts every screen after the splash: the fragment named in the intent is created with the
 * intent's bundle as its arguments. Back presses, activity results and permission results go to
 * that fragment.
 */
public class ContainerActivity extends BaseActivity {
    private static final String EXTRA_FRAGMENT = "fragment_class";
    private static final String EXTRA_ARGUMENTS = "fragment_arguments";
    private static final String EXTRA_ANIMATION = "need_animation";

    private Fragment fragment;

    /**
     * Callers pass a fully qualified Fragment subclass name, and args may be null; needAnimation
     * false suppresses this start's transition.
     */
    public static void start(Context context, String fragmentClassName, Bundle args, boolean needAnimation) {
        Intent intent = createIntent(context, fragmentClassName, args, needAnimation);
        // A receiver's or an application's context has no task to start into.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Without an activity to receive the result, this falls back to a plain start, so requestCode
     * is dropped and no result comes back.
     */
    public static void startForResult(Context context, String fragmentClassName, Bundle args, boolean needAnimation, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(createIntent(context, fragmentClassName, args, needAnimation), requestCode);
        } else {
            start(context, fragmentClassName, args, needAnimation);
        }
    }

    private static Intent createIntent(Context context, String fragmentClassName, Bundle args, boolean needAnimation) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClassName);
        intent.putExtra(EXTRA_ARGUMENTS, args);
        intent.putExtra(EXTRA_ANIMATION, needAnimation);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_activity_splash);
        // The extra defaults to true, so an intent built without it keeps the normal transition;
        // only an explicit false turns the animation off.
        if (!getIntent().getBooleanExtra(EXTRA_ANIMATION, true)) {
            overridePendingTransition(0, 0);
        }
        // On a restore the fragment manager has already recreated the fragment, so it is looked up
        // by container id rather than instantiated again; instantiating it again would stack two
        // fragments in the container.
        if (savedInstanceState == null) {
            fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT),
                    getIntent().getBundleExtra(EXTRA_ARGUMENTS));
            getSupportFragmentManager().beginTransaction().replace(R.id.sg_fl_content, fragment).commit();
        } else {
            fragment = getSupportFragmentManager().findFragmentById(R.id.sg_fl_content);
        }
    }

    @Override
    public void onBackPressed() {
        // A BaseFragment that returns true has consumed the press; any other fragment, or none,
        // lets the activity handle it as usual.
        if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests are started from getActivity(), so the fragment only hears of them from here.
        // Codes with the upper bits set were started by a fragment and were handed on by super.
        if (fragment != null && (requestCode >> 16) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers are forwarded with their codes unchanged, without the request-code
        // filtering applied to activity results.
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EaseSdkHelper.getInstance().pushActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EaseSdkHelper.getInstance().popActivity(this);
    }
}
