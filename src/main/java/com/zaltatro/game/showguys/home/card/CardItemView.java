/*
 * Builds one swipeable stack card that shows a user's profile and plays that user's video. The
 * constructor copies the user's song and video fields into a VideoEntity and creates the presenter
 * and the message handler. getView inflates or reuses the layout through CardViewHolder, fills the
 * profile views, attaches a fresh VideoDetailController to the player and wires the click
 * listeners. Tapping the centre play button calls loadVideo; the presenter answers through
 * showVideo, which posts msgPlayReady to CardHandler, and that runs prepareAndPlay to resolve a
 * cached or remote source and decide whether to start, hold or ask for cellular consent. getView
 * must run before any playback, because player, controller and cardHolder are only set there.
 */
package com.zaltatro.game.showguys.home.card;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.widgets.BirthdayDialog;
import com.zaltatro.game.showguys.common.ui.ConfirmDialog;
import com.zaltatro.game.showguys.editvideo.widget.MusicImageView;
import com.zaltatro.game.showguys.home.contract.VideoContract;
import com.zaltatro.game.showguys.home.data.CardModel;
import com.zaltatro.game.showguys.home.detail.VideoDetailController;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.home.presenter.VideoPresenter;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.statistics.StatPackage;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.game.showguys.utils.NetworkUtils;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.game.showguys.utils.cachedPlayer.CacheDirectory;
import com.zaltatro.game.showguys.utils.cachedPlayer.VideoSourceFactory;
import com.zaltatro.showguys.framework.util.MainThread;
import com.zaltatro.showguys.framework.widget.RoundAngleFrameLayout;
import com.zaltatro.showguys.framework.widget.stackcardview.StackCardItem;
import com.zaltatro.showguys.video.effect.BugResolver;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

/**
 * Implements VideoContract.VideoView so the presenter created in the constructor can call back
 * into showVideo and showCover.
 */
public class CardItemView extends StackCardItem implements View.OnClickListener, VideoContract.VideoView {
    /**
     * Holds the views from the most recent getView call and stays null until then, which is why
     * showVideo and showCover check it before touching the play button.
     */
    CardViewHolder cardHolder;

    UserInfoClickListener userInfoClickListener;
    View.OnClickListener onLikeClickListener;
    View.OnClickListener onDislikeClickListener;
    VideoDetailClickListener videoDetailClickListener;
    VideoPlayListener videoPlayListener;

    /**
     * Assigned only inside the CardViewHolder constructor, so it stays null until a new layout has
     * been inflated for this card; reusing a convertView does not reassign it.
     */
    public NiceVideoPlayer player;
    private VideoEntity videoEntity; //歌曲、视频ID等信息
    /**
     * Read only when a video source becomes ready: when false, the source is loaded into the
     * player but no start, dialog or hold branch runs.
     */
    private boolean canPlay = true;
    /**
     * Replaced with a new instance on every getView call, so msgPlayStarted and prepareAndPlay act
     * on the controller from the latest bind.
     */
    private VideoDetailController controller;

    /**
     * Message codes used only by CardHandler; msgPlayReady comes from showVideo and msgPlayStarted
     * from the dialog's confirm result.
     */
    private final int msgPlayReady = 0x1021;
    private final int msgPlayStarted = 0x1022;

    private User user;
    VideoContract.VideoPresenterApi presenter;
    /**
     * Created on the first showNetworkDialog call and reused afterwards; its callback is fixed at
     * creation.
     */
    ConfirmDialog dialog;
    CardHandler handler;

    public NiceVideoPlayer getPlayer() {
        return player;
    }

    public VideoEntity getVideoEntity() {
        return videoEntity;
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructed the card, after the method that sent them has returned.
     */
    class CardHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgPlayReady: {
                    // The listener hears about the URL only when one is present, while
                    // prepareAndPlay runs either way and does its own null checks and logging.
                    if (null != videoPlayListener && null != videoEntity && null != videoEntity.getVideoUrl()) {
                        videoPlayListener.onVideoReady(videoEntity.getVideoUrl(), videoEntity);
                    }
                    prepareAndPlay();
                    break;
                }

                case msgPlayStarted:
                    // Sent after the user confirms cellular playback; it clicks the controller's
                    // play button and so depends on controller having been set by getView.
                    controller.playButton.performClick();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * bindUser reads from user straight away, so the VideoEntity exists before any view is built.
     */
    public CardItemView(Context context, User user) {
        super(context);
        this.user = user;
        bindUser(this.user);
        canPlay = true;
        // The presenter is given this card as its view; setPresenter can later replace it.
        presenter = new VideoPresenter(this, new CardModel());
        handler = new CardHandler();
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Standard view recycling: a new layout gets a new holder stored in its tag, while a
        // reused one gets its holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.sg_item_card, null);
            cardHolder = new CardViewHolder(convertView);
            convertView.setTag(cardHolder);
        } else {
            cardHolder = (CardViewHolder) convertView.getTag();
        }

        // With no user the view is returned without filling text, configuring the player or
        // binding listeners, so a recycled view keeps whatever it showed before.
        if (null == user) {
            return convertView;
        }

        cardHolder.usernameText.setText(user.getNickName());
        // A sex value of 0 picks the female icon; every other value picks the male icon.
        cardHolder.genderIcon.setImageResource(
                user.getSex() == 0 ? R.drawable.sg_img_card_female_white : R.drawable.sg_img_card_male_white);

        // The computed age gets the "岁" (years) suffix, e.g. "23" becomes "23岁".
        String age = CommonUtils.calculateAge(user.getBirthday());
        cardHolder.ageText.setText(age + "岁");

        String starSign = BirthdayDialog.getConstellationName(BirthdayDialog.getConstellationId(user.getBirthday()), "");
        cardHolder.constellationText.setText(starSign);

        // The location row is hidden only when both parts are empty; otherwise null parts become
        // "", so province "A" with a null city shows "A".
        if (TextUtils.isEmpty(user.getProvince()) && TextUtils.isEmpty(user.getCity())) {
            cardHolder.locationLayout.setVisibility(View.GONE);
        } else {
            cardHolder.locationLayout.setVisibility(View.VISIBLE);
            cardHolder.areaText.setText((user.getProvince() == null ? "" : user.getProvince())
                    + (user.getCity() == null ? "" : user.getCity()));
        }

        if (TextUtils.isEmpty(user.getProfession())) {
            cardHolder.professionLayout.setVisibility(View.GONE);
        } else {
            cardHolder.professionLayout.setVisibility(View.VISIBLE);
            cardHolder.professionText.setText(user.getProfession());
        }

        cardHolder.musicText.setText(user.getVideoSongName());
        ImageLoader.loadSimple(cardHolder.musicView.getIvBg(), user.getVideoSongImgUrl());

        player.setPlayerType(111);
        // A new controller is created and attached on each bind, replacing the previous one on the
        // player.
        controller = new VideoDetailController(context);
        player.setController(controller);
        controller.getThumbImage().setScaleType(ImageView.ScaleType.FIT_XY);
        // The thumbnail is sized from the rounded frame's current width and height, which are 0
        // before that view has been laid out.
        ImageLoader.loadThumbnail(controller.getThumbImage(), cardHolder.roundAngleLayout.getWidth(),
                cardHolder.roundAngleLayout.getHeight(), user.getVideoImgUrl());

        // Like and dislike carry the holder as their tag so the outer listeners can reach this
        // card's views; the play button's listener is set in the holder constructor instead.
        cardHolder.likeButton.setOnClickListener(this);
        cardHolder.likeButton.setTag(cardHolder);
        cardHolder.dislikeButton.setOnClickListener(this);
        cardHolder.dislikeButton.setTag(cardHolder);
        cardHolder.fullScreenButton.setOnClickListener(this);

        // The user id is stored as the tag and cast back to Long in onClick before being passed to
        // the user-info listener.
        cardHolder.userInfoLayout.setTag(user.getUserId());
        cardHolder.userInfoLayout.setOnClickListener(this);

        return convertView;
    }


    public User getUser() {
        return user;
    }

    public void setOnLikeClickListener(View.OnClickListener onCardLikeClickListener) {
        this.onLikeClickListener = onCardLikeClickListener;
    }

    public void setOnDislikeClickListener(View.OnClickListener onCardDislikeClickListener) {
        this.onDislikeClickListener = onCardDislikeClickListener;
    }

    public void setUserInfoClickListener(UserInfoClickListener onCardUserInfoClickListener) {
        this.userInfoClickListener = onCardUserInfoClickListener;
    }

    public void setVideoDetailClickListener(VideoDetailClickListener onVideoDetailClickListener) {
        this.videoDetailClickListener = onVideoDetailClickListener;
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
        this.videoPlayListener = listener;
    }

    /**
     * Copies song, thumbnail, avatar and video identifiers only; the video URL is filled in later
     * by showVideo once the presenter resolves it.
     */
    private void bindUser(final User user) {
        videoEntity = new VideoEntity();
        videoEntity.setSongImgUrl(user.getSongImgUrl());
        videoEntity.setSongFileName(user.getSongFileName());
        videoEntity.setSongHash(user.getSongHash());
        videoEntity.setVideoHash(user.getVideoHash());
        videoEntity.setVideoThumb(user.getVideoImgUrl());
        videoEntity.setUserAvatar(user.getHeadUrl());
        videoEntity.setVideoId(user.getVideoId());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sg_img_getvideourl: // 点击中间的播放
                // Without a video hash there is nothing to request, so the case is logged and the
                // play button stays visible.
                if (videoEntity == null || videoEntity.getVideoHash() == null) {
                    BugResolver.NotPlayFirstTime("CardItem onClick sg_img_getvideourl");
                    break;
                }
                // The play button is hidden as soon as the request is sent; showVideo or showCover
                // later sets its visibility again from the outcome.
                if (NetworkUtils.isNetworkAvailable(view.getContext())) {
                    loadVideo();
                    if (cardHolder != null && cardHolder.playButton != null) {
                        cardHolder.playButton.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.show("网络异常");
                }
                break;
            case R.id.sg_iv_card_dislike:
                // Like and dislike clicks are forwarded to the listeners registered through the
                // setters, with no null check.
                onDislikeClickListener.onClick(view);
                break;
            case R.id.sg_iv_card_like:
                onLikeClickListener.onClick(view);
                break;
            case R.id.sg_rl_card_user_info:
                if (null != userInfoClickListener) {
                    userInfoClickListener.onUserInfoClick((Long) view.getTag());
                }
                break;
            case R.id.sg_iv_full_screen:
                if (null != videoDetailClickListener) {
                    // Runs only when a detail listener is registered; the player is handed to d_2
                    // first, and the listener always receives a null bundle.
                    com.xiao.nicevideoplayer.d_2.a().a(player);
                    if (null != player && player.h()) {
                        com.xiao.nicevideoplayer.d_2.a().c();
                    }

                    videoDetailClickListener.onVideoDetailClick(null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests the video address by hash and id from the presenter, which holds this card as its
     * view; nothing is played directly here.
     */
    public void loadVideo() {
        presenter.loadVideo(videoEntity.getVideoHash(), videoEntity.getVideoId());
    }

    @Override
    public void showVideo(String video, VideoEntity roomEntity) {
        // A non-null entity returned by the presenter replaces the one built in bindUser. The URL is
        // stored on it only when it is non-null, and only then is playback scheduled.
        if (null != roomEntity) {
            this.videoEntity = roomEntity;
        }
        // The play button comes back when the URL is null or empty, so the user can tap again.
        if (cardHolder != null && cardHolder.playButton != null) {
            if (!TextUtils.isEmpty(video)) {
                cardHolder.playButton.setVisibility(View.GONE);
            } else {
                cardHolder.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (null != roomEntity) {
            videoEntity.setVideoUrl(video);
            // Playback is started through the handler rather than inline, so prepareAndPlay runs
            // after showVideo has returned.
            handler.obtainMessage(msgPlayReady).sendToTarget();
        } else {
            BugResolver.NotPlayFirstTime("CardItem mRoomEntity == null");
        }
    }

    /**
     * Shows the card's own play button and hides the controller's, so only one play control is
     * visible; the controller is left alone when no holder exists yet.
     */
    @Override
    public void showCover() {
        if (cardHolder != null && cardHolder.playButton != null) {
            cardHolder.playButton.setVisibility(View.VISIBLE);
            // 同时隐藏控制器上的播放按钮
            if (controller != null) {
                controller.playButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setPresenter(VideoContract.VideoPresenterApi presenter) {
        this.presenter = presenter;
    }

    private void prepareAndPlay() {
        // Every one of these must be set, which needs both getView and a successful showVideo;
        // otherwise the missing pieces are logged and the card stays idle.
        if (null == videoEntity || null == videoEntity.getVideoUrl() || null == controller || null == player) {
            BugResolver.NotPlayFirstTime("mRoomEntity == null?" +
                    (videoEntity == null) +
                    ";mRoomEntity.getVideoUrl() == null？" +
                    (videoEntity == null || videoEntity.getVideoUrl() == null) +
                    ";mController == null?" +
                    (controller == null) +
                    ";mPlayer == null?" +
                    (player == null)
            );
            return;
        }

        VideoSourceFactory factory = new VideoSourceFactory();
        // The cache directory lets the factory return a local path; a null localPath in onReady
        // falls back to the remote URL.
        factory.resolveUrl(2, videoEntity.getVideoHash(), videoEntity.getVideoUrl(),
                CacheDirectory.getDirectory(context).getAbsolutePath(), new VideoSourceFactory.VideoCallback() {
                    @Override
                    public void onReady(final String localPath) {
                        // Player and dialog work is posted through MainThread rather than run
                        // inside the factory callback.
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                player.a(localPath == null ? videoEntity.getVideoUrl() : localPath, null);
                                // Example: the dialog was already shown and the user chose stop,
                                // so isCellularConfirmShown is true and hasConfirmedCellularPlay
                                // is false, the final branch runs and no second dialog appears.
                                if (canPlay) {
                                    if (CommonUtils.shouldSkipMedia(context)) {
                                        controller.playButton.performClick();
                                        //视频播放通用数据统计 (视频)
                                        if (null != videoEntity) {
                                            StatPackage.create()
                                                    .setPosition(10001)
                                                    .setAction(10005)
                                                    .setKugouId((int) (UserSession.getPreferences().getUser().getUserId()))
                                                    .setToKugouId((int) videoEntity.getKugouId())
                                                    .setVideoId(videoEntity.getVideoId())
                                                    .send();
                                        }
                                    } else if (!UserSession.getPreferences().isCellularConfirmShown()) {
                                        player.c();
                                        // The prompt appears only while the shown flag is unset,
                                        // and showNetworkDialog sets that flag, so later cards
                                        // take one of the next two branches.
                                        showNetworkDialog(1, "检测到当前使用运营商网络，\n是否继续播放视频？");
                                    } else if (UserSession.getPreferences().hasConfirmedCellularPlay()) {
                                        controller.playButton.performClick();
                                    } else {
                                        player.c();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        // On failure the cover and the card's play button are restored through
                        // showCover so the user can retry.
                        ToastUtils.show("获取视频地址失败");
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                showCover();
                            }
                        });
                    }
                });
    }

    /**
     * Only affects sources that become ready after the call, because canPlay is read in the
     * onReady callback.
     */
    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }

    public void pauseVideo() {
        // The null check covers cards whose layout was never inflated; otherwise c is called only
        // when g or e reports true.
        if (null != player && (player.g() || player.e())) {
            player.c();
        }
    }

    public void resumeVideo() {
        // Calls b only when h or f reports true, and does nothing when the player has never been
        // assigned.
        if (null != player && (player.h() || player.f())) {
            player.b();
        }
    }

    public void showNetworkDialog(int requestCode, String message) {
        // Only the first call builds the dialog and its callback; later calls just update the
        // message and request code before showing it again.
        if (dialog == null) {
            dialog = new ConfirmDialog(context, message, requestCode);
            dialog.setConfirmLabel("继续播放");
            dialog.setCancelLabel("停止播放");
            dialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onResult(int requestCode, int result, Object tag) {
                    switch (requestCode) {
                        case 1: {
                            // Result 1 posts msgPlayStarted and stores the consent, result 2 calls
                            // c on the player, and any other result or request code is ignored.
                            if (result == 1) {
                                // continue play
                                handler.obtainMessage(msgPlayStarted).sendToTarget();
                                UserSession.getPreferences().setConfirmedCellularPlay(true);
                            } else if (result == 2) {
                                player.c();
                            }
                            break;
                        }

                        default:
                            break;
                    }
                }
            });
        }

        dialog.setMessage(message);
        dialog.setRequestCode(requestCode);

        CommonUtils.showDialogThrottled(context, dialog);

        // The shown flag is set right after showDialogThrottled, whatever that call decides about
        // displaying the dialog.
        UserSession.getPreferences().setCellularConfirmShown(true);
    }


    /**
     * Receives the id stored in the user-info layout's tag.
     */
    public interface UserInfoClickListener {
        void onUserInfoClick(long userId);
    }

    /**
     * The card always passes null here.
     */
    public interface VideoDetailClickListener {
        void onVideoDetailClick(Bundle bundle);
    }

    /**
     * Called from CardHandler with the resolved URL before preparation begins.
     */
    public interface VideoPlayListener {
        void onVideoReady(String url, VideoEntity videoEntity);
    }

    /**
     * Declared as an inner class so its constructor can assign the outer player field and register
     * the card as the play button's listener; one instance lives in each inflated view's tag.
     */
    public class CardViewHolder {
        public FrameLayout cardSwipeFrame;

        public ImageView swipeLikeIcon;
        public ImageView swipeDislikeIcon;

        public TextView usernameText;
        public TextView constellationText;
        public TextView areaText;
        public TextView professionText;
        public TextView ageText;
        public TextView musicText;
        public MusicImageView musicView;
        public FrameLayout videoPlayerContainer;
        public ImageView playButton;
        public ImageView genderIcon;
        public ImageView likeButton;
        public ImageView dislikeButton;
        public ImageView fullScreenButton;
        public RelativeLayout userInfoLayout;
        public RoundAngleFrameLayout roundAngleLayout;

        public LinearLayout locationLayout;
        public LinearLayout professionLayout;

        public CardViewHolder(View view) {
            playButton = (ImageView) view.findViewById(R.id.sg_img_getvideourl);
            playButton.setOnClickListener(CardItemView.this);
            cardSwipeFrame = (FrameLayout) view.findViewById(R.id.sg_card_swipe_frame);
            swipeLikeIcon = (ImageView) view.findViewById(R.id.sg_iv_card_swipe_like);
            swipeDislikeIcon = (ImageView) view.findViewById(R.id.sg_iv_card_swipe_dislike);

            genderIcon = (ImageView) view.findViewById(R.id.sg_iv_card_gender);

            likeButton = (ImageView) view.findViewById(R.id.sg_iv_card_like);
            dislikeButton = (ImageView) view.findViewById(R.id.sg_iv_card_dislike);

            musicView = ((MusicImageView) view.findViewById(R.id.sg_card_iv_music));
            usernameText = (TextView) view.findViewById(R.id.sg_tv_card_username);
            areaText = (TextView) view.findViewById(R.id.sg_tv_card_area);
            professionText = (TextView) view.findViewById(R.id.sg_tv_card_profession);
            ageText = (TextView) view.findViewById(R.id.sg_tv_card_age);
            constellationText = (TextView) view.findViewById(R.id.sg_tv_constellation);
            musicText = (TextView) view.findViewById(R.id.sg_card_tv_music);
            fullScreenButton = (ImageView) view.findViewById(R.id.sg_iv_full_screen);
            // This assignment is what gives the outer card its player, so it happens only when a
            // new holder is built.
            player = (NiceVideoPlayer) view.findViewById(R.id.sg_card_video_player);

            videoPlayerContainer = (FrameLayout) view.findViewById(R.id.sg_fl_videoplayer);

            userInfoLayout = (RelativeLayout) view.findViewById(R.id.sg_rl_card_user_info);

            locationLayout = (LinearLayout) view.findViewById(R.id.sg_ll_card_location);
            professionLayout = (LinearLayout) view.findViewById(R.id.sg_ll_card_profession);
            roundAngleLayout = (RoundAngleFrameLayout) view.findViewById(R.id.sg_layout_round_angle);
        }
    }
}
