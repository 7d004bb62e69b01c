package com.xiao.nicevideoplayer.controller;

import android.content.Context;
import android.widget.FrameLayout;

import com.xiao.nicevideoplayer.a_2;

/**
 * Stand-in for the NiceVideoPlayer widget's controller base (NiceVideoPlayerController): the
 * overlay a player hosts above its video. The player hands itself over through setNiceVideoPlayer
 * and reports a() on reset, a(int) on each play state and b(int) on each play mode change.
 */
public abstract class BasePlayerController extends FrameLayout {

    public BasePlayerController(Context context) {
        super(context);
    }

    public abstract void setNiceVideoPlayer(a_2 player);

    public abstract void a();

    public abstract void a(int playState);

    public abstract void b(int playMode);
}
