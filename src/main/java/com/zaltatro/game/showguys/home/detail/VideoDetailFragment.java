/*
 * Shows one video with its author, title, song, like count and comment count, and plays it through
 * a HomeHolder bound to a GLSurfaceView. A VideoEntity in the arguments selects input mode, which
 * inflates the comment-input stub and asks the presenter to reload the video; otherwise the
 * no-input stub is used. UI changes go through messages handled in onHandleMessage, the play
 * report goes through handleWorkerMessage, and presenter callbacks such as showVideo, onZanResult
 * and onFollowChanged feed those messages. Playback uses a local file when one exists and
 * otherwise downloads one. Each start posts an EventInfo over EventBus so other instances stop,
 * and the video field must be set before onViewCreated, which dereferences it.
 */
package com.zaltatro.game.showguys.home.detail;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.downloader.DownloadFile;
import com.zaltatro.downloader.DownloadListener;
import com.zaltatro.downloader.params.ParamsWrapper;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.holder.EventInfo;
import com.zaltatro.game.showguys.holder.EventTypeHolder;
import com.zaltatro.game.showguys.holder.UserState;
import com.zaltatro.game.showguys.ui.base.FragmentWorker;
import com.zaltatro.game.showguys.home.contract.VideoDetailContract;
import com.zaltatro.game.showguys.home.animation.HomeHolder;
import com.zaltatro.game.showguys.home.animation.HomeHolderRegistry;
import com.zaltatro.game.showguys.home.data.VideoRepository;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.home.presenter.VideoDetailPresenterImpl;
import com.zaltatro.game.showguys.home.widgets.FollowView;
import com.zaltatro.game.showguys.home.widgets.ShareDialog;
import com.zaltatro.game.showguys.login.LoginDialog;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment;
import com.zaltatro.game.showguys.data.pojos.PlaceholderEntity;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.download.DownloadHelper;
import com.zaltatro.game.showguys.download.DownloadServiceManager;
import com.zaltatro.game.showguys.globle.DialogHolder;
import com.zaltatro.game.showguys.globle.GlideImageLoader;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.util.MainThread;
import com.zaltatro.showguys.framework.widget.OverlayImageView;
import com.zaltatro.showguys.framework.widget.PressViews.PressTextView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频详情
 */
public class VideoDetailFragment extends FragmentWorker implements View.OnClickListener, VideoDetailContract.VideoDetailCallback, HomeHolder.PlayListener {


    /**
     * Picks the mode before any view exists, because onCreateView reads it to choose a stub. A
     * VideoEntity under "VIDEO_ENTITY" selects input mode and sets the window to resize when the
     * soft keyboard opens; without that argument, mode keeps its no-input default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            VideoEntity videoEntity = args.getParcelable("VIDEO_ENTITY");
            if (videoEntity != null) {
                video = videoEntity;
                mode = modeInput;

                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

        }
    }

    /**
     * Two layout modes: modeInput adds the back button and the comment input bar, and modeNoInput
     * inflates the other stub. Only onCreate and showVideo change mode after construction.
     */
    private final int modeInput = 1;
    private final int modeNoInput = 2;
    private int mode = modeNoInput;

    /**
     * Losing visibility stops the player and drops an unfinished download through stopPlayback.
     * Becoming visible starts nothing here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            stopPlayback();
        }
    }

    /**
     * View references filled in onViewCreated. etMessage and btnSend are looked up only in input
     * mode and stay null otherwise, and ivBack gets its click listener only in that mode.
     */
    class VideoDetailViews {
        GLSurfaceView surfaceView;//player surfaceView
        FollowView followView;//用户头像
        TextView tvTopic;//话题标签
        TextView tvAuthor;//用户名
        TextView tvTitle;//视频标题
        TextView tvSongTitle;//歌名
        TextView tvLikeCount;//点赞数
        TextView tvCommentCount;//评论数
        LinearLayout recommendLayout;//推荐信息布局
        LinearLayout topicLayout;//topic布局
        LinearLayout cdLayout;//cd布局
        LinearLayout songTitleLayout;//歌名布局
        LinearLayout inputLayout;//底部留言布局
        ImageView ivPlay;//video play控制图标
        ImageView ivCover;//封面

        OverlayImageView ivLike;//点赞图标
        OverlayImageView ivComment;//留言图标
        OverlayImageView ivShare;//分享图标
        OverlayImageView ivCd;//cd
        OverlayImageView ivBack;//back图标
        EditText etMessage;//输入框
        PressTextView btnSend;//发送按钮
    }


    /**
     * Null until onViewCreated runs, which is why several helpers check views before touching it.
     */
    VideoDetailFragment.VideoDetailViews views;

    /**
     * Inflates the page and one of the two ViewStubs according to mode, so ids looked up later,
     * such as sg_ll_input, come from whichever stub was inflated. The presenter is built here with
     * this fragment as its callback, so it exists before onViewCreated queues msgLoadDetail.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.sg_fragment_videodetail, null);
        inputStub = (ViewStub) layout.findViewById(R.id.sg_fragment_videodetail_input);
        noInputStub = (ViewStub) layout.findViewById(R.id.sg_fragment_videodetail_noinput);
        if (mode == modeInput) {
            inputStub.inflate();
        } else if (mode == modeNoInput) {
            noInputStub.inflate();
        }
        presenter = new VideoDetailPresenterImpl(this, new VideoRepository());
        return layout;
    }

    VideoDetailContract.VideoDetailPresenter presenter;

    /**
     * On KitKat and later, adds the status bar height to the back button's existing top margin.
     * Because it adds rather than sets, each call shifts the button again; for example, a 10px
     * margin with a 24px status bar becomes 34px.
     */
    private void adjustTopMargin() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) (views.ivBack.getLayoutParams());
            topLayoutParams.topMargin += CommonUtils.getStatusBarHeight(getContext());
            views.ivBack.setLayoutParams(topLayoutParams);
        }
    }

    ViewStub inputStub, noInputStub;
    /**
     * playState follows the lifecycle only (0 after resume, 1 after pause) and is read by
     * onPlaybackComplete. lastClickTime is the time of the last like tap that passed the 800 ms
     * throttle.
     */
    int playState = 0;
    private long lastClickTime = 0;

    /**
     * Wires every view and listener, creates the player and queues the first bind. The EventBus
     * registration here is matched by the unregister in onDestroyView.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        // Reset so a recreated view starts in the resumed state.
        playState = 0;
        views = new VideoDetailFragment.VideoDetailViews();
        views.ivBack = (OverlayImageView) findViewById(R.id.sg_iv_back);
        views.inputLayout = (LinearLayout) findViewById(R.id.sg_ll_input);
        if (mode == modeInput) {
            views.ivBack.setVisibility(View.VISIBLE);
            views.ivBack.setOnClickListener(this);
            views.inputLayout.setVisibility(View.VISIBLE);
            views.etMessage = (EditText) findViewById(R.id.sg_et_message);
            views.btnSend = (PressTextView) findViewById(R.id.sg_btn_send);
            views.btnSend.setOnClickListener(this);
            // Only input mode shows the back button, so only then is it pushed below the status
            // bar.
            adjustTopMargin();
        }
        views.surfaceView = (GLSurfaceView) findViewById(R.id.sg_glsurface);
        views.surfaceView.setOnClickListener(this);
        // Each view creation gets a fresh HomeHolder. It is registered with HomeHolderRegistry,
        // unregistered and released in onDestroyView, and reports playback callbacks to this
        // fragment.
        player = new HomeHolder();
        HomeHolderRegistry.getInstance().register(player);
        player.attachView(views.surfaceView);
        player.setPlayListener(this);
        views.followView = (FollowView) findViewById(R.id.sg_home_followview);
        views.followView.getCareBtn().setOnClickListener(this);
        views.followView.getUserAvatar().setOnClickListener(this);
        views.tvTopic = (TextView) findViewById(R.id.sg_home_tvtopic);
        views.topicLayout = (LinearLayout) findViewById(R.id.sg_topiclayout);
        views.topicLayout.setOnClickListener(this);
        views.tvAuthor = (TextView) findViewById(R.id.sg_home_tvauthor);
        views.tvTitle = (TextView) findViewById(R.id.sg_home_tvtitle);
        views.tvSongTitle = (TextView) findViewById(R.id.sg_home_tvsongtitle);
        views.songTitleLayout = (LinearLayout) findViewById(R.id.sg_songtitlelayout);
        views.songTitleLayout.setOnClickListener(this);
        views.ivLike = (OverlayImageView) findViewById(R.id.sg_home_ivcare);
        views.ivLike.setOnClickListener(this);
        views.tvLikeCount = (TextView) findViewById(R.id.sg_home_tvcarenum);
        views.ivComment = (OverlayImageView) findViewById(R.id.sg_home_ivcomment);
        views.ivComment.setOnClickListener(this);
        views.tvCommentCount = (TextView) findViewById(R.id.sg_home_tvcommentnum);
        views.ivShare = (OverlayImageView) findViewById(R.id.sg_home_ivshare);
        views.ivShare.setOnClickListener(this);
        views.ivCd = (OverlayImageView) findViewById(R.id.sg_home_ivcd);
        views.cdLayout = (LinearLayout) findViewById(R.id.sg_cdlayout);
        views.cdLayout.setOnClickListener(this);
        views.ivCover = (ImageView) findViewById(R.id.sg_iv_recommend_room);
        views.ivCover.setOnClickListener(this);
        views.ivPlay = (ImageView) findViewById(R.id.sg_home_play);
        views.recommendLayout = (LinearLayout) findViewById(R.id.sg_ll_recommend);

        // The thumbnail covers the surface until msgHideCover fades it out. While it is visible,
        // taps on the surface or the cover do not toggle playback.
        showCover();
        // bottomMargin defaults to -1, which keeps the layout's margin. Any value of zero or more
        // replaces the recommend block's bottom margin.
        if(bottomMargin >= 0){
            RelativeLayout.LayoutParams s = (RelativeLayout.LayoutParams) views.recommendLayout.getLayoutParams();
            s.bottomMargin = bottomMargin;
            views.recommendLayout.setLayoutParams(s);
        }
        // Binding is queued rather than done inline. video must already be non-null here, because
        // the next line reads its id.
        sendEmptyMessage(msgLoadDetail);
        commentHelper = CommentDialog.newInstance("" + video.getVideoId());
    }

    CommentDialog commentHelper;
    private final String tag = "VideoDetailFragment";

    /**
     * 以下任务在线程中进行
     */
    @Override
    protected void handleWorkerMessage(Message message) {
        super.handleWorkerMessage(message);
        // msgReportPlay has the same value, 1, as msgLoadDetail. msgReportPlay is sent only with
        // sendWhat, msgLoadDetail only with sendEmptyMessage, and this switch handles only
        // msgReportPlay.
        switch (message.what) {
            case msgReportPlay:
                // Only ids above zero are reported. Success or failure is only logged, and nothing
                // in the UI depends on it.
                if (video != null && video.getVideoId() > 0) {
                    ShowGuysApi.playVideo("" + video.getVideoId(), new ResponseCallback<PlaceholderEntity>() {
                        @Override
                        public void onSuccess(PlaceholderEntity placeholderEntity) {
                            Log.i(tag, "视频播放上报成功");
                        }

                        @Override
                        public void onError(int i) {
                            Log.e(tag, "视频播放上报失败：" + i);
                        }
                    });
                }
                break;

        }
    }

    /**
     * Shows the thumbnail only when the views exist and the video has one; otherwise the cover
     * keeps its current visibility.
     */
    private void showCover() {
        if (views != null && views.ivCover != null && video != null && video.getVideoThumb() != null) {
            views.ivCover.setVisibility(View.VISIBLE);
            ImageLoader.loadSimple(views.ivCover, video.getVideoThumb());
        }
    }

    private void hideCover() {
        if (views != null && views.ivCover != null) {
            fadeOutView(views.ivCover);
        }
    }

    /**
     * Fades from half opacity to transparent over 100 ms, then sets GONE. That GONE state is what
     * onClick checks before it allows the play/pause toggle.
     */
    private void fadeOutView(final View view) {
        AlphaAnimation animation = new AlphaAnimation(0.5f, 0f);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);

    }

    /**
     * 功能是播放结束，播放中，播放暂停，
     * 恢复焦点，失去焦点，都由playstate和player的状态来控制
     */
    @Override
    public void onResume() {
        super.onResume();
        // On resume the player resumes, the play icon hides and playerState becomes 1 (playing);
        // onPause does the reverse with playerState 2. playState tracks only the lifecycle, while
        // playerState also changes on user taps.
        playState = 0;
        if (player != null) {
            player.resume();
            if (views != null && views.ivPlay != null) {
                views.ivPlay.setVisibility(View.GONE);
            }
            playerState = 1;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before pausing the player, so an onPlaybackComplete that arrives later keeps the
        // player paused.
        playState = 1;
        if (player != null) {
            player.pause();


            if (views != null && views.ivPlay != null) {
                views.ivPlay.setVisibility(View.VISIBLE);
            }
            playerState = 2;
        }
    }


    /**
     * Codes handled in onHandleMessage; the worker code and the remaining codes are declared
     * further down.
     */
    private final int msgLoadDetail = 1;
    private final int msgHideCover = 2;


    /**
     * Last status reported by the download listener. 5 marks a finished download, and stopPlayback
     * deletes the file for any other status.
     */
    int downloadState = 0;    // 下载状态

    /**
     * The current download, kept so stopPlayback can delete an unfinished file.
     */
    DownloadFile downloadFile;

    /**
     * -1 leaves the recommend block's margin as laid out; onViewCreated applies any value of zero
     * or more.
     */
    int bottomMargin = -1;


    @Override
    protected void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        // Every case that reads video expects it to be non-null by the time the message is
        // handled.
        switch (message.what) {
            case msgLoadDetail:
                if (views != null && video != null) {
                    bindVideo(video);
                    // In input mode the passed-in copy is bound first, then the full record is
                    // requested. showVideo switches mode to no-input, so the msgLoadDetail it
                    // queues only rebinds and does not request again.
                    if (mode == modeInput) {
                        requestVideoInfo();
                    }
                }
                break;
            case msgHideCover:
                hideCover();
                break;

            case msgShowError:
                ToastUtils.show("数据加载失败");
                break;

            case msgToggleLike:
                // message.obj is the boxed ops from onZanResult: 0 means the like was removed, and
                // any other value means it was added. For example, 10 likes with ops 1 give isLike
                // 1 and 11 likes, and a later ops 0 returns them to 10.
                int opt = (int) message.obj;
                if (opt == 0) {
                    video.setIsLike(0);
                    video.setLikes(video.getLikes() - 1);
                } else {
                    video.setIsLike(1);
                    video.setLikes(video.getLikes() + 1);
                }
                updateCareState();
                break;

            // Logged-out users always see the unfollowed state. Otherwise userMention 0 or 1 sets
            // the button, and any other value leaves it unchanged.
            case msgFollowStatus:
                if (views == null || views.followView == null) {
                    break;
                }
                if (UserSession.getPreferences().getUser() == null) {
                    views.followView.setFollowStatus(false);
                    break;
                }
                if (video.getUserMention() == 0) {
                    views.followView.setFollowStatus(false);
                } else if (video.getUserMention() == 1) {
                    views.followView.setFollowStatus(true);
                }
                break;

            // Queued when a comment event of type 2 arrives; the count grows by one locally
            // without a reload.
            case msgCommentCount:
                video.setDiscussCount(video.getDiscussCount() + 1);
                views.tvCommentCount.setText(CommonUtils.formatCount2(video.getDiscussCount()));
                break;
        }
    }

    /**
     * Redraws the like icon and count from the video. Logged in, the icon is full when isLike is 1
     * and the count is formatted; logged out, the icon is empty and the count blank whatever the
     * video holds.
     */
    private void updateCareState() {
        int imgId = R.drawable.sg_img_care_empty;
        if (UserSession.getPreferences().getUser() != null) {
            if (views != null && views.ivLike != null && video != null) {
                if (video.getIsLike() == 1) {
                    imgId = R.drawable.sg_img_care_full;
                }
                views.ivLike.getIvOverlay().setImageResource(imgId);
            }
            if (views != null && views.tvLikeCount != null) {
                views.tvLikeCount.setText(CommonUtils.formatCount(video.getLikes()));
            }
        } else {
            views.ivLike.getIvOverlay().setImageResource(R.drawable.sg_img_care_empty);
            views.tvLikeCount.setText("");
        }
    }

    /**
     * Reuses one LoginDialog and only updates its request code, so the later login event tells
     * handleLoginEvent which action asked for it. The caller is responsible for showing it.
     */
    private LoginDialog showLoginDialog(int requestCode) {
        if (loginDialog == null) {
            loginDialog = new LoginDialog(this, requestCode);
        }
        loginDialog.setRequestCode(requestCode);

        return loginDialog;
    }

    LoginDialog loginDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity result goes to the login dialog while it is showing, and to DialogHolder
        // otherwise.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dispatchActivityResult(requestCode, resultCode, data);
        } else {
            DialogHolder.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 点赞操作间隔需要大于800毫秒，才能执行下一次
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_btn_send:
                // The text is sent with parent id "0" and the box is then cleared. This case is
                // reachable only in input mode, where btnSend and etMessage exist.
                hideKeyboard();
                commentHelper.sendComment("" + video.getVideoId(), "0", null, views.etMessage.getText().toString());
                if (views != null && views.etMessage != null)
                    views.etMessage.setText("");

                break;

            //用户头像
            case R.id.sg_iv_useravatar:
                // bindVideo stores the author's kugouId on the avatar as a Long, and the cast to
                // long unboxes it. With no tag, nothing opens.
                Object tag = v.getTag();
                if (tag != null) {
                    long userid = (long) tag;
                    Bundle bundle = new Bundle();
                    bundle.putLong("chatUserName", userid);
                    ActivityNavigator.startActivity(getContext(), PersonalHomeFragment.class, bundle);
                }

                break;

            // A surface tap falls through to the cover case, so both views toggle play and pause.
            case R.id.sg_glsurface:


            //播放器

            case R.id.sg_iv_recommend_room:


                // Ignored while the cover is still visible, which is until msgHideCover has faded
                // it to GONE.
                if (views == null || views.ivCover.getVisibility() == View.VISIBLE) {
                    break;
                }
                // playerState 1 means playing, so the tap pauses and shows the play icon; any
                // other state resumes and hides it. For example, after onResume sets 1, one tap
                // gives 2 and the next gives 1.
                if (playerState == 1) {
                    if (player != null) {
                        player.pause();


                        if (views != null && views.ivPlay != null) {
                            views.ivPlay.setVisibility(View.VISIBLE);
                        }
                        playerState = 2;
                    }

                } else {
                    if (player != null) {
                        player.resume();


                        if (views != null && views.ivPlay != null) {
                            views.ivPlay.setVisibility(View.GONE);
                        }
                        playerState = 1;
                    }

                }
                break;
            case R.id.sg_iv_back:
                finishActivity();
                break;

            case R.id.sg_topiclayout:
                ToastUtils.show("暂不支持");
                break;

            // Both the song title and the spinning CD open SongDetailFragment with the song's
            // name, image and hash.
            case R.id.sg_songtitlelayout:
            case R.id.sg_cdlayout:
                Bundle songBundle = new Bundle();
                songBundle.putString("songName", video.getSongFileName());
                songBundle.putString("songImg", video.getSongImgUrl());
                songBundle.putString("songHash", video.getSongHash());
                ActivityNavigator.startActivity(getActivity(), SongDetailFragment.class, songBundle);
                break;


            case R.id.sg_home_ivcare:
                //防止短时间请求多次,没取消一次请求，下次可以执行
                if(System.currentTimeMillis() - lastClickTime < 800){
                    ToastUtils.show("操作太快");
                    break;
                }
                lastClickTime = System.currentTimeMillis();
                // A logged-out user gets the login dialog with request code 4. Otherwise isLike 0
                // asks the presenter to like (1) and isLike 1 to unlike (0); the UI changes only
                // when onZanResult reports back.
                if (UserSession.getPreferences().getUser() == null) {
                    // 4: 点赞的登录请求码
                    CommonUtils.showDialogThrottled(getContext(), showLoginDialog(4));
                } else if (video != null) {
                    if (video.getIsLike() == 0) {//没有赞
                        presenter.likeVideo("" + video.getVideoId(), "" + video.getKugouId(), 1);
                    } else if (video.getIsLike() == 1) {//已经赞过了,发送后台取消
                        presenter.likeVideo("" + video.getVideoId(), "" + video.getKugouId(), 0);
                    }
                }
                break;


            case R.id.sg_home_ivcomment:
                // The comment dialog was built for this video's id in onViewCreated and is reused
                // on every open.
                commentHelper.show(getChildFragmentManager(), "CommentFragment");
                break;

            case R.id.sg_home_ivshare:
                // Created on first use and reused afterwards.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(getContext());
                }
                shareDialog.show();
                break;

            case R.id.sg_iv_carebtn:
                // userid stays 0 when the button has no tag. When the user is not followed, the
                // tap follows them; when already followed, it opens their page, but only for a
                // non-zero id.
                long userid = 0;
                Object objid = v.getTag();
                if (objid != null) {
                    userid = (long) objid;
                }

                if (UserSession.getPreferences().getUser() == null) {
                    // 3: 关注的登录请求码
                    CommonUtils.showDialogThrottled(getContext(), showLoginDialog(3));
                } else if (video.getUserMention() == 0) {

                    presenter.followUser(userid + "", 1);
                } else if (video.getUserMention() == 1) {
                    if (userid == 0) {
                        break;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("chatUserName", userid);
                    ActivityNavigator.startActivity(getActivity(), PersonalHomeFragment.class, bundle);
                }
                break;
        }
    }

    ShareDialog shareDialog;
    VideoEntity video;
    /**
     * Replaces the local video with the presenter's copy and queues a rebind. Setting mode to
     * no-input keeps that rebind from calling requestVideoInfo again.
     */
    @Override
    public void showVideo(VideoEntity video) {
        this.video = video;
        Logger.info(tag, this.video.getVideoHash());
        sendEmptyMessage(msgLoadDetail);
        mode = modeNoInput;
    }

    /**
     * Posts to the main thread because playVideo touches views and the player. The url is stored
     * on the video before playback starts.
     */
    @Override
    public void onPlayUrlReady(final String url) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                video.setVideoUrl(url);
                playVideo();
            }
        });
    }

    /**
     * Chooses a source in order. It uses the video's stored local path if that file exists, then
     * the DownloadHelper target path if that file exists (recording it as the local path), and
     * otherwise downloads and plays once status 5 arrives. In every case it marks playerState as
     * playing and posts EventInfo type 1 with this instance's hashCode.
     */
    private void playVideo() {
        Log.i("VideoDetailFragment", "playVideo");
        if (views != null && views.ivPlay != null) {
            views.ivPlay.setVisibility(View.GONE);
        }
        // The play report is queued for the worker, and only for videos that have a hash.
        if (video.getVideoHash() != null) {
            sendWhat(msgReportPlay);
        }
        if (video.getLocalUrl() != null && new File(video.getLocalUrl()).exists()) {
            playLocalVideo(video.getLocalUrl());
        } else {

            final ParamsWrapper params = DownloadHelper.buildParams(video);
            final String localPath = params.getFilePath();
            if (new File(localPath).exists()) {
                video.setLocalUrl(localPath);
                playLocalVideo(localPath);
            } else {

                // Progress callbacks record the file and its status so stopPlayback can remove an
                // unfinished download. A download error shows the load-failed toast through the
                // main handler.
                DownloadHelper.startDownload(params, new DownloadListener() {
                    @Override
                    public void onProgressChanged(DownloadFile downloadFileModel, int status) {
                        Log.i(tag, "onProgressChanged :" + status);
                        downloadFile = downloadFileModel;
                        downloadState = status;
                        // 5: 下载完成
                        if (status == 5) {
                            Log.i(tag, "FileDownloader.FINISH");
                            video.setLocalUrl(localPath);
                            playLocalVideo(localPath);
                        }
                    }

                    @Override
                    public void onError(DownloadFile downloadFileModel, int status) {
                        sendEmptyMessage(msgShowError);
                    }
                });
            }
        }
        // Set even while a download is still running, so the tap toggle treats the video as
        // playing from this point on.
        playerState = 1;
        EventBus.getDefault().post(new EventInfo(1, hashCode()));
    }

    /**
     * Asks the presenter to reload the video by hash; the presenter reports back through this
     * fragment's callback methods, such as showVideo.
     */
    public void requestVideoInfo() {
        presenter.loadVideo(video.getVideoHash());

        Logger.debug("Hash", "" + video.getVideoHash() + " ");

    }

    /**
     * Does nothing without a url or a player. Otherwise the file is prepared in the HomeHolder.
     */
    private void playLocalVideo(String url) {
        Log.i("VideoDetailFragment", "playLocalVideo:" + url);
        if (url != null && player != null) {
            player.prepare(getContext(), url);
        }
    }

    /**
     * Hands the like result to the main handler in message.obj, where msgToggleLike flips isLike
     * and adjusts the count.
     */
    @Override
    public void onZanResult(int ops) {
        Message message = obtainMessage(msgToggleLike);
        message.obj = ops;
        message.sendToTarget();
    }

    /**
     * msgReportPlay goes to handleWorkerMessage; codes 3 to 6 are handled in onHandleMessage.
     */
    private final int msgReportPlay = 1;
    private final int msgHideRecommend = 2;
    private final int msgShowError = 3;
    private final int msgToggleLike = 4;
    private final int msgFollowStatus = 5;
    private final int msgCommentCount = 6;

    /**
     * This class requests only follows (followUser with 1), so any change is recorded as following
     * and the button is redrawn through msgFollowStatus.
     */
    @Override
    public void onFollowChanged(String userId, int result) {
        Log.i(tag, "关注" + userId + "成功");
        video.setUserMention(1);
        sendEmptyMessage(msgFollowStatus);
    }


    @Override
    public void onEmpty() {
        DialogHolder.getInstance(this).showDialog(9);
    }

    @Override
    public void showUserCard(User user) {

    }

    /**
     * Replaces the presenter created in onCreateView.
     */
    @Override
    public void setPresenter(VideoDetailContract.VideoDetailPresenter presenter) {
        this.presenter = presenter;
    }

    HomeHolder player;

    /**
     * 绑定视频信息到界面
     */
    private void bindVideo(VideoEntity entity) {
        // Null text fields become empty strings, so a rebind never keeps text from the previous
        // video.
        if (entity.getUserNickName() != null) {
            views.tvAuthor.setText("@" + entity.getUserNickName());
        } else {
            views.tvAuthor.setText("");
        }
        if (entity.getVideoTitle() != null) {
            views.tvTitle.setText(entity.getVideoTitle());
        } else {
            views.tvTitle.setText("");
        }
        if (entity.getUserAvatar() != null) {
            views.followView.setUserAvatar(entity.getUserAvatar());
        }
        // The author's kugouId is stored as a Long tag on both the avatar and the follow button,
        // and onClick reads it back from there.
        views.followView.getUserAvatar().setTag(Long.valueOf(entity.getKugouId()));
        views.followView.getCareBtn().setTag(Long.valueOf(entity.getKugouId()));
        // Follow state is shown only for a logged-in user.
        if (UserSession.getPreferences().getUser() != null) {
            views.followView.setFollowStatus(entity.getUserMention() == 1);
        } else {
            views.followView.setFollowStatus(false);
        }
        updateCareState();
        views.tvCommentCount.setText(CommonUtils.formatCount2(entity.getDiscussCount()));
        // The song row appears only with a file name and a non-empty hash. The CD appears only for
        // an image url starting with "http" and spins with a linear interpolator, so its speed
        // stays constant.
        if (entity.getSongFileName() != null && entity.getSongHash() != null && entity.getSongHash().length() > 0) {
            views.songTitleLayout.setVisibility(View.VISIBLE);
            views.tvSongTitle.setText(entity.getSongFileName());
        } else {
            views.songTitleLayout.setVisibility(View.GONE);
        }
        if (entity.getSongImgUrl() != null && entity.getSongImgUrl().startsWith("http")) {
            views.ivCd.setVisibility(View.VISIBLE);
            GlideImageLoader.load(views.ivCd.getIvBg(), entity.getSongImgUrl());
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sg_anim_rotate_1);
            animation.setInterpolator(new LinearInterpolator());
            views.ivCd.startAnimation(animation);
        } else {
            views.ivCd.setVisibility(View.GONE);
        }
        // Loads the thumbnail without changing visibility, so a cover that has already faded out
        // stays hidden.
        if (entity.getVideoThumb() != null) {
            GlideImageLoader.load(views.ivCover, entity.getVideoThumb());
        }
    }

    /**
     * 0 before any play, 1 playing, 2 paused. playVideo, the lifecycle methods and taps set it,
     * and the play/pause toggle reads it.
     */
    private int playerState = 0;

    /**
     * Fades the cover out through the main handler. If the fragment is paused (playState 1), it
     * also pauses the player so nothing plays while paused.
     */
    @Override
    public void onPlaybackComplete() {
        Log.i(tag, "onPrepared");
        sendEmptyMessage(msgHideCover);
        if (playState == 1 && player != null) {
            player.pause();

            playerState = 2;
        }
    }

    /**
     * Source errors show the same load-failed toast as download errors.
     */
    @Override
    public void onSourceError(int p) {
        sendEmptyMessage(msgShowError);
    }

    /**
     * Stops the player and deletes the partial file of any download that has not reached status 5.
     * A finished download is kept, so a later play can use it from disk.
     */
    public void stopPlayback() {

        if (player != null) {
            player.stop();
        }
        if (downloadFile != null && downloadState != 5) {
            DownloadServiceManager.deleteFile(downloadFile, true);
        }
    }


    @Override
    public void onDestroyView() {
        // Ends the EventBus registration and unregisters and releases the player created in
        // onViewCreated.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (player != null) {
            HomeHolderRegistry.getInstance().unregister(player);
            player.release();
        }
    }

    /**
     * 其他视频获得焦点时停止播放
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVideoFocus(EventInfo eventInfo) {
        // Every playVideo posts type 1 with its own hashCode, so this stops playback in the other
        // instances and ignores the fragment's own post.
        if (eventInfo.getEventType() == 1 && eventInfo.getVideoDetailHash() != hashCode()) {
            stopPlayback();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(UserState state) {
        // A login event of type 1 for follow (3), like (4) or comment (5) reloads the detail by
        // video id, so follow and like state match the new user.
        if (state.getEventType() == 1) {
            if (state.getRequestCode() == 3) {
                refreshFollowState();
            } else if (state.getRequestCode() == 4) {
                refreshFollowState();
            } else if (state.getRequestCode() == 5) {
                refreshFollowState();
            }
        }
    }

    private void refreshFollowState() {
        if (video != null && presenter != null) {
            presenter.loadVideoDetail("" + video.getVideoId());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCommentEvent(EventTypeHolder holder) {
        // For type 1, a logged-out user who tries to comment gets the login dialog with request
        // code 5. Type 2 adds one to the comment count.
        if (holder.getEventType() == 1) {
            if (!UserSession.getPreferences().isLoggedIn()) {
                // 5: 评论的登录请求码
                CommonUtils.showDialogThrottled(getContext(), showLoginDialog(5));
            }
        } else if (holder.getEventType() == 2) {
            sendEmptyMessage(msgCommentCount);
        }
    }


}
