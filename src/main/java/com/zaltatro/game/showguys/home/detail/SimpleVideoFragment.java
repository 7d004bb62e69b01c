/*
 * Shows one video from fragment arguments and reports a send-or-back choice to VideoMatchManager.
 * After the views are set up, the presenter is asked to load the video by hash; the resolved URL
 * arrives through onPlayUrlReady. That URL is resolved to a cached local path and handed back
 * through the fragment's message handler. The handler then decides whether to play at once or
 * first ask about cellular data, using flags kept in the user's preferences. The confirm dialog's
 * answer comes back through onResult. That callback either posts REQUEST_STOP, whose handler
 * resumes playback, or calls the player's c().
 */
package com.zaltatro.game.showguys.home.detail;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.common.ui.ConfirmDialog;
import com.zaltatro.game.showguys.home.contract.VideoDetailContract;
import com.zaltatro.game.showguys.home.data.VideoRepository;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.home.presenter.VideoDetailPresenterImpl;
import com.zaltatro.game.showguys.home.widgets.RecommendOverlayImageView;
import com.zaltatro.game.showguys.msg.chat.VideoMatchManager;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.statistics.StatPackage;
import com.zaltatro.game.showguys.ui.base.FragmentWorker;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.game.showguys.utils.cachedPlayer.CacheDirectory;
import com.zaltatro.game.showguys.utils.cachedPlayer.VideoSourceFactory;
import com.zaltatro.showguys.framework.widget.PressViews.PressTextView;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

public class SimpleVideoFragment extends FragmentWorker implements View.OnClickListener, ConfirmDialog.DialogCallback, VideoDetailContract.VideoDetailCallback{

    VideoDetailController controller;
    NiceVideoPlayer videoPlayer;

    VideoEntity videoEntity;

    String videoUrl;


    PressTextView sendButton;
    RecommendOverlayImageView backButton;

    /**
     * Used both as the handler message code and as the dialog request code, so onResult can tell
     * which prompt answered.
     */
    private final int REQUEST_PLAY = 1;
    private final int REQUEST_STOP = 2;
    ConfirmDialog dialog;

    /**
     * Defaults to 1 when no arguments are supplied. Only the value 3 shows the input row in
     * onViewCreated.
     */
    int source = 1;

    VideoDetailPresenterImpl commentPresenter;

    public SimpleVideoFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getArguments();
        if (params != null) {
            videoEntity = params.getParcelable("VIDEO_ENTITY");
            source = params.getInt("SOURCE", 1);
        }
    }

    /**
     * Returns null for a null entity. The fragment then keeps its defaults: no video, source 1,
     * and no comment load.
     */
    public static Bundle newArguments(VideoEntity videoEntity, int source) {
        if (videoEntity != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("VIDEO_ENTITY", videoEntity);
            bundle.putInt("SOURCE", source);
            return bundle;
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.sg_fragment_videodetail_simple, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The player, controller and thumbnail are wired before any URL exists. The thumbnail is
        // only set when the entity has a non-empty thumb URL.
        videoPlayer = (NiceVideoPlayer) findViewById2(R.id.sg_videosimple_player);
        videoPlayer.setPlayerType(111); // IjkPlayer or MediaPlayer
        controller = new VideoDetailController(getContext());
        videoPlayer.setController(controller);
        if (videoEntity != null && !TextUtils.isEmpty(videoEntity.getVideoThumb())) {
            ImageLoader.loadSimple(controller.getThumbImage(), videoEntity.getVideoThumb());
        }

        sendButton = (PressTextView) findViewById2(R.id.sg_btn_send);
        backButton = (RecommendOverlayImageView) findViewById2(R.id.sg_iv_back);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        if (source == 3)
            findViewById2(R.id.sg_ll_input).setVisibility(View.VISIBLE);
        else
            findViewById2(R.id.sg_ll_input).setVisibility(View.GONE);

        adjustTopMargin();

        // The fragment passes itself as the callback, so the presenter's results land in this
        // class's VideoDetailCallback methods.
        commentPresenter = new VideoDetailPresenterImpl(this, new VideoRepository());
        if (videoEntity != null)
            loadComments();

    }

    @Override
    public void onDestroyView() {
        // Clearing the field makes the null checks in onHandleMessage and playCachedVideo skip any
        // resolution that finishes after the view is gone.
        if (videoPlayer != null) {
            videoPlayer.l();
            videoPlayer = null;
        }

        super.onDestroyView();
    }

    /**
     * 调整状态栏
     */
    private void adjustTopMargin() {
        // The back button's layout params are cast to RelativeLayout params, so the button must
        // sit in a RelativeLayout. The status bar height is added once per view creation, since
        // each creation inflates fresh params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (backButton != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
                params.topMargin += CommonUtils.getStatusBarHeight(getContext());
            }
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case REQUEST_PLAY: {
                Bundle bundle = msg.getData();
                // All four must be present. videoUrl is only set in onPlayUrlReady, so a message
                // arriving before that is ignored.
                if (bundle != null && videoPlayer != null && videoUrl != null && controller != null) {

                    final String uri = bundle.getString("video_uri");
                    // Prefers the cached local path from the message and falls back to the remote
                    // URL when the bundle carries none.
                    videoPlayer.a(uri != null ? uri : videoUrl, null);
                    // Four outcomes. If the shouldSkipMedia check passes, playback starts. If the
                    // cellular prompt has never been shown, the player's c() is called and the
                    // prompt appears. If the prompt was shown and the user accepted, playback
                    // starts. Otherwise only c() is called.
                    if (CommonUtils.shouldSkipMedia(getContext())) {
                        resumePlayback();
                    } else if (!UserSession.getPreferences().isCellularConfirmShown()) {
                        videoPlayer.c();
                        showMobileDataDialog(REQUEST_PLAY, "检测到当前使用运营商网络，\n是否继续播放视频？");
                    } else if (UserSession.getPreferences().hasConfirmedCellularPlay()) {
                        resumePlayback();
                    } else {
                        videoPlayer.c();
                    }
                }
                break;
            }
            // Despite its name, this message code resumes playback; it is posted when the user
            // accepts the cellular prompt.
            case REQUEST_STOP:
                resumePlayback();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_btn_send:
                // Send reports result 1 with the current entity, while back reports 0 with null;
                // both then close the activity.
                VideoMatchManager.getInstance().notifyResult(1, videoEntity);
                finishActivity();
                break;
            case R.id.sg_iv_back:
                VideoMatchManager.getInstance().notifyResult(0, null);
                finishActivity();
                break;
        }
    }

    @Override
    public void showVideo(VideoEntity videoEntity) {

    }

    @Override
    public void onPlayUrlReady(String pUrl) {
        // Stored before resolving because the REQUEST_PLAY handler requires it and uses it as the
        // fallback URI.
        videoUrl = pUrl;
        playCachedVideo(pUrl);
    }


    private void playCachedVideo(String url) {
        // Dereferences videoEntity for its hash, so it relies on the entity that triggered
        // loadComments. The result is posted as a REQUEST_PLAY message instead of played directly,
        // so playback decisions run in onHandleMessage.
        if (url != null && controller != null && videoPlayer != null) {
            VideoSourceFactory factory = new VideoSourceFactory();
            factory.resolveUrl(1, videoEntity.getVideoHash(),
                    url, CacheDirectory.getDirectory(getContext()).getAbsolutePath(), new VideoSourceFactory.VideoCallback() {
                        @Override
                        public void onReady(String localPath) {
                            Bundle bundle = new Bundle();
                            bundle.putString("video_uri", localPath);
                            Message message = obtainMessage(REQUEST_PLAY);
                            message.setData(bundle);
                            message.sendToTarget();
                        }

                        @Override
                        public void onError() {
                            ToastUtils.show("获取视频地址失败");
                        }
                    });
        }
    }

    /**
     * Starts playback by simulating a click on the controller's play button. A stat event is sent
     * only when an entity is present.
     */
    private void resumePlayback() {
        if (controller != null) {
            controller.playButton.performClick();
            if (videoEntity != null) {
                StatPackage.create().setPosition(10004).setAction(10005)
                        .setKugouId((int) UserSession.getPreferences().getUser().getUserId()).setToKugouId((int) videoEntity.getKugouId())
                        .setVideoId(videoEntity.getVideoId()).send();
            }
        }
    }

    public void showMobileDataDialog(int requestCode, String message) {
        // The dialog is built once and reused. Its message and request code are refreshed on every
        // call so a reused dialog reflects the latest request.
        if (dialog == null) {
            dialog = new ConfirmDialog(getContext(), message, requestCode);
            dialog.setConfirmLabel("继续播放");
            dialog.setCancelLabel("停止播放");
            dialog.setCallback(this);
        }
        dialog.setMessage(message);
        dialog.setRequestCode(requestCode);
        CommonUtils.showDialogThrottled(getContext(), dialog);
        // Marking the prompt as shown makes later REQUEST_PLAY messages take the stored-choice
        // branches instead of prompting again.
        UserSession.getPreferences().setCellularConfirmShown(true);
    }

    @Override
    public void onResult(int requestCode, int result, Object tag) {
        switch (requestCode) {
            case REQUEST_PLAY:
                // Result 1 accepts: it posts REQUEST_STOP to resume playback and remembers
                // consent. Result 2 calls the player's c(). Any other result changes nothing.
                if (result == 1) {
                    sendEmptyMessage(REQUEST_STOP);
                    UserSession.getPreferences().setConfirmedCellularPlay(true);
                } else if (result == 2) {
                    videoPlayer.c();
                }
                break;
        }
    }

    public void loadComments() {
        commentPresenter.loadVideo(videoEntity.getVideoHash());
    }

    @Override
    public void onZanResult(int opt) {

    }

    @Override
    public void onFollowChanged(String opt, int kugouid) {

    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void showUserCard(User user) {

    }

    @Override
    public void setPresenter(VideoDetailContract.VideoDetailPresenter presenter) {

    }


}
