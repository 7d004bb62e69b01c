/*
 * Closes the hosting page when either of two local broadcast actions arrives. registerActions adds
 * both action strings after the base class has filled the list, and handleBroadcast passes each
 * broadcast to the base class first, then calls finishActivity on a match.
 */
package com.zaltatro.game.showguys.picksong.hotsong;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.game.showguys.ui.base.FragmentWorker;

import java.util.ArrayList;

/**
 * 收到结束选歌或结束视频创作的广播时结束页面
 */

public class PickSongReceiver extends FragmentWorker {
    @Override
    protected void registerActions(ArrayList<String> receiveActionList) {
        super.registerActions(receiveActionList);
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_PICK_SONG");
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_VIDEO_CREATE");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent, String action) {
        super.handleBroadcast(context, intent, action);
        // TextUtils.equals accepts a null action, which then matches neither string and leaves the
        // page open.
        if (TextUtils.equals("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_PICK_SONG", action)
                || TextUtils.equals("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_VIDEO_CREATE", action)) {
            finishActivity();
        }
    }
}
