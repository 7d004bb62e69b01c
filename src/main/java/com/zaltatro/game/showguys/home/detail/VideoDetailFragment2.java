/*
 * Hosts a VideoDetailView, which does the actual rendering and playback, and forwards presenter
 * callbacks and user actions to it. Arguments chosen at creation (entity, play mode, source page)
 * set how the view is built and which player mode it shows. Lifecycle methods call player methods
 * based on the player's state flags, and a local ZAN broadcast updates the count when it names the
 * displayed video. Any action from the view closes the activity.
 */
package com.zaltatro.game.showguys.home.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.home.contract.VideoDetailContract;
import com.zaltatro.game.showguys.home.animation.VideoDetailView;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.ui.base.FragmentWorker;

import java.util.ArrayList;

public class VideoDetailFragment2 extends FragmentWorker implements VideoDetailContract.VideoDetailCallback, VideoDetailView.OnActionListener{
    private final String TAG = "VideoDetailFragment";

    ViewStub videoDetailStub;

    View videoDetailLayout;

    VideoEntity videoEntity;

    private int sourcePage = 2;
    private int playMode = 2;

    VideoDetailView presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // With a bundle present but keys missing, playMode falls back to 1 and sourcePage to
            // 2. With no bundle at all, the field defaults (2 and 2) stay.
            videoEntity = bundle.getParcelable("VIDEO_ENTITY");
            playMode = bundle.getInt("PLAY_MODE", 1);
            sourcePage = bundle.getInt("SOURCE_PAGE", 2);
        }
        // Resize mode lets the layout shrink for the keyboard, and the keyboard starts hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * 根据视频信息，生成界面变化时不丢失的保存信息
     */
    public static Bundle newArguments(VideoEntity videoEntity, int playMode, int sourcePage) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("VIDEO_ENTITY", videoEntity);
        bundle.putInt("PLAY_MODE", playMode);
        bundle.putInt("SOURCE_PAGE", sourcePage);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stub is inflated immediately, so the view's contents exist under videoDetailLayout
        // before onViewCreated builds the VideoDetailView on it.
        View contentView = inflater.inflate(R.layout.sg_fragment_videodetail2, null);
        videoDetailLayout = contentView.findViewById(R.id.sg_fl_videodetaillayout);
        videoDetailStub = (ViewStub) contentView.findViewById(R.id.sg_vs_videodetail);
        videoDetailStub.inflate();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before any callback arrives, since every forwarding method dereferences
        // presenter. The boolean passed is true only for playMode 1.
        presenter = new VideoDetailView(videoDetailLayout, playMode == 1);
        presenter.setSourceType(sourcePage);

        presenter.setVideo(videoEntity);
        presenter.setListener(this);

        // Source page 1 keeps the follow button and uses player mode 0; every other source hides
        // it and uses mode 1.
        if (sourcePage != 1) {
            presenter.hideFollowButton();
            presenter.showPlayer(1);
        } else
            presenter.showPlayer(0);

    }

    @Override
    public void onStop() {
        // onPause and onStop apply the same check, calling c() when either g() or e() reports
        // true, so a repeated call is guarded by that state.
        if (presenter.getVideoPlayer() != null && (presenter.getVideoPlayer().g() || presenter.getVideoPlayer().e())) {
            presenter.getVideoPlayer().c();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        if (presenter.getVideoPlayer() != null && (presenter.getVideoPlayer().g() || presenter.getVideoPlayer().e())) {
            presenter.getVideoPlayer().c();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only source page 1 calls b() here when the view is torn down.
        if (sourcePage == 1)
            if (presenter != null)
                presenter.getVideoPlayer().b();

    }

    @Override
    public void onResume() {
        // Calls b() only when h() or f() reports true, before the base resume runs.
        if (presenter.getVideoPlayer() != null && (presenter.getVideoPlayer().h() || presenter.getVideoPlayer().f())) {
            presenter.getVideoPlayer().b();
        }
        super.onResume();
    }

    @Override
    public void finishActivity() {

        super.finishActivity();
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {


        }
    }


    @Override
    @Deprecated
    public void showVideo(VideoEntity pVideoEntity) {
        this.videoEntity = pVideoEntity;
        presenter.showVideo(pVideoEntity);
        // Playback is only triggered here for playMode 1; other modes just display the entity.
        if (playMode == 1)
            startPlayback();
    }

    @Override
    public void onPlayUrlReady(String pUrl) {
        presenter.onPlayUrlReady(pUrl);
    }

    /**
     * 触发播放行为
     */
    public void startPlayback() {
        // Delegates entirely to the view's reportPlayStart.
        presenter.reportPlayStart();
    }

    @Override
    public void onZanResult(int opt) {
        presenter.onZanResult(opt);

    }


    @Override
    public void onFollowChanged(String followId, int opt) {
        presenter.onFollowChanged(followId, opt);
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void showUserCard(User user) {
        presenter.showUserCard(user);
    }

    @Override
    public void setPresenter(VideoDetailContract.VideoDetailPresenter presenter) {

    }

    @Override
    protected void registerActions(ArrayList<String> receiveActionList) {
        super.registerActions(receiveActionList);
        // Subscribes to the same action string that handleBroadcast matches, so the two must stay
        // identical.
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_ZAN");
    }

    @Override
    protected void handleBroadcast(Context paramContext, Intent paramIntent, String paramString) {
        super.handleBroadcast(paramContext, paramIntent, paramString);
        if (paramIntent != null && TextUtils.equals(paramIntent.getAction(), "com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_ZAN")) {

            // Missing extras default to -1. A broadcast without a video id therefore matches only
            // an entity whose id is also -1.
            int videoId = paramIntent.getIntExtra("videoid", -1);
            int opt = paramIntent.getIntExtra("opt", -1);

            if (videoEntity != null && videoEntity.getVideoId() == videoId) {
                presenter.updateCareCount(opt);
            }


        }
    }

    /**
     * Any action id closes the activity; the id and payload are ignored.
     */
    @Override
    public void onAction(int pActionId, Object pObject) {
        finishActivity();
    }

    @Override
    public void onSendClick() {
        hideKeyboard();
    }
}
