/*
 * Hosts the splash screen. On creation it reports an app start and swaps a new SplashFragment into
 * the content container. It forwards every activity result to that fragment, which does its own
 * request-code check. It registers itself with EaseSdkHelper when resumed and unregisters when
 * stopped.
 */
package com.zaltatro.game.showguys.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.splash.SplashFragment;
import com.zaltatro.game.showguys.easeui.helper.EaseSdkHelper;
import com.zaltatro.game.showguys.statistics.StatisticsReporter;

public class SplashActivity extends FragmentActivity {
    SplashFragment splashFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_activity_splash);
        StatisticsReporter.sendAppStart();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        splashFragment = new SplashFragment();
        // replace removes whatever fragment already sits in sg_fl_content, so only the new
        // SplashFragment stays in the container.
        fragmentTransaction.replace(R.id.sg_fl_content, splashFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed on explicitly to the instance created in onCreate, so the
        // fragment's request-code check runs.
        splashFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with popActivity in onStop, so the helper holds this activity from resume until
        // stop.
        EaseSdkHelper.getInstance().pushActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EaseSdkHelper.getInstance().popActivity(this);
    }
}
