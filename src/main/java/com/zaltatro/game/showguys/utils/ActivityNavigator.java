/*
 * Static helpers that open screens by handing a target class name to ContainerActivity.start or
 * startForResult, never starting the class directly. The shorter overloads chain into the longest
 * one, filling in a null Bundle and animation on. A null class is ignored silently, so nothing
 * opens and nothing is thrown.
 */
package com.zaltatro.game.showguys.utils;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.data.cache.SongCacheItem;
import com.zaltatro.game.showguys.picksong.hotsong.PickSongFragment;

public class ActivityNavigator {

    /**
     * Delegates to PickSongFragment.launch with EditMode.OTHER, so the pick-song page always opens
     * in that mode from here.
     */
    public static void openPickSongPage(Context context) {
        PickSongFragment.launch(context, SongCacheItem.EditMode.OTHER);
    }

    public static void startActivity(Context animActivity, Class<?> clsToLaunch) {
        startActivity(animActivity, clsToLaunch, null);
    }

    public static void startActivity(Context animActivity, Class<?> clsToLaunch, Bundle bundle) {
        startActivity(animActivity, clsToLaunch, bundle, true);
    }

    /**
     * Only the class name is passed on, so ContainerActivity must be able to build the screen from
     * that name plus the optional bundle.
     */
    public static void startActivity(Context animActivity, Class<?> clsToLaunch, Bundle bundle, boolean needAnimation) {
        if (clsToLaunch != null) {
            ContainerActivity.start(animActivity, clsToLaunch.getName(), bundle, needAnimation);
        }
    }

    public static void startActivityForResult(Context animActivity, Class<?> clsToLaunch, Bundle bundle, int requestCode) {
        startActivityForResult(animActivity, clsToLaunch, bundle, true, requestCode);
    }

    /**
     * The request code goes through unchanged, so the caller's onActivityResult must match this
     * same code to get the result.
     */
    public static void startActivityForResult(Context animActivity, Class<?> clsToLaunch, Bundle bundle, boolean needAnimation, int requestCode) {
        if (clsToLaunch != null) {
            ContainerActivity.startForResult(animActivity, clsToLaunch.getName(), bundle, needAnimation, requestCode);
        }
    }
}
