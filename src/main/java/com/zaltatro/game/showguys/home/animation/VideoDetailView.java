/*
 * Drives a single video's detail screen: it looks up views inside a given root layout, fills them
 * from a VideoEntity, and routes taps to a presenter, to the CommentManager singleton or to an
 * OnActionListener. setVideo either renders the entity at once or asks the presenter for more
 * data, and results come back through the VideoDetailContract callbacks such as showVideo,
 * showUserCard, onPlayUrlReady, onFollowChanged and onZanResult. The player is either inflated
 * from a stub here or an existing NiceVideoPlayer is moved into this layout through ViewRobber,
 * and exitPlayer hands it back. Playback starts once the URL is resolved through
 * VideoSourceFactory, gated by a cellular-network prompt whose answer is kept in user preferences
 * and resumed through MainHandler.
 */
package com.zaltatro.game.showguys.home.animation;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.app.ui.widgets.BirthdayDialog;
import com.zaltatro.game.showguys.common.ui.ConfirmDialog;
import com.zaltatro.game.showguys.data.pojos.PlaceholderEntity;
import com.zaltatro.game.showguys.home.contract.VideoDetailContract;
import com.zaltatro.game.showguys.home.data.VideoRepository;
import com.zaltatro.game.showguys.home.detail.VideoDetailController;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.home.presenter.VideoDetailPresenterImpl;
import com.zaltatro.game.showguys.home.widgets.FollowView;
import com.zaltatro.game.showguys.msg.chat2.ChatFragment;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment2;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.statistics.StatPackage;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.game.showguys.utils.cachedPlayer.CacheDirectory;
import com.zaltatro.game.showguys.utils.cachedPlayer.VideoSourceFactory;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.util.MainThread;
import com.zaltatro.showguys.framework.widget.OverlayImageView;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.d_2;

/**
 * Serves as click listener, presenter callback and ViewRobber restore listener at once; when the
 * constructor returned early, every field stays unset, and the methods that check getContext()
 * then do nothing.
 */
public class VideoDetailView implements View.OnClickListener , VideoDetailContract.VideoDetailCallback ,ViewRobber.RestoreListener{


    /**
     * Shared by all handlers below; replaced by setVideo and showVideo and changed in place by the
     * like, follow and comment-count updates.
     */
    VideoEntity currentVideo;//当前显示的视频
    NiceVideoPlayer videoPlayer;//播放器
    VideoDetailController playerController;//播放器控制器

    View rootView;//根布局
    View contentView;//内容
    //视频播放界面
    View roomContainer;//视频父容器
    FrameLayout playerContainer;//播放器容器
    ViewStub playerStub;//播放器容器
    OverlayImageView  backButton;//返回按钮
    //评论输入框
    LinearLayout inputLayout;
    EditText messageInput;//输入
    //视频信息
    FollowView followView;//关注布局
    TextView topicText;//话题标题
    LinearLayout topicLayout;//话题标题
    TextView authorText;//作者
    TextView titleText;//视频标题
    TextView songTitleText;//歌曲标题
    LinearLayout songTitleLayout;//歌曲标题
    //操作按钮
    OverlayImageView careButton;//点赞按钮
    TextView careNumText;//点赞数
    OverlayImageView commentButton;//评论按钮
    TextView commentNumText;//评论数
    OverlayImageView shareButton;//分享按钮
    OverlayImageView cdButton;//唱片按钮
    LinearLayout cdLayout;//唱片布局
    //推荐布局
    LinearLayout recommendLayout;//推荐布局
    LinearLayout commentLayout;
    //用户信息布局
    LinearLayout cardLocationLayout;
    ImageView cardGenderIcon;//性别
    TextView cardAgeText;//年龄
    TextView constellationText;//星座
    TextView cardAreaText;//地域

    VideoDetailContract.VideoDetailPresenter presenter;

    /**
     * When true, showVideo ends by calling loadFollowStatus, which asks the presenter to load the
     * video by its hash.
     */
    boolean autoPlay = false;

    /**
     * Message code that MainHandler reacts to; it is sent only after the user accepts the
     * cellular-playback prompt.
     */
    private final int resumeWhat=4130;
    MainHandler handler;

    /**
     * Only values 3 and 4 map to a statistics position in sourceToEventId; any other value makes
     * reportStatistics send nothing.
     */
    int sourceType;//视频来源
    ConfirmDialog confirmDialog;



    //接管播放器视图
    ViewRobber playerLayout;
    /**
     * Gets the send tap and the exit result; like and unlike requests are only sent while a
     * listener is set.
     */
    private OnActionListener listener;
    /**
     * onAction receives the current video id, or 0 when there is none, plus 2 when the follow view
     * reports followed at exit, otherwise null.
     */
    public interface OnActionListener{
        void onAction(int videoId, Object data);
        void onSendClick();
    }

    /**
     * Looks up the child views and wires their click listeners; a null view or context returns
     * before anything is assigned.
     */
    public VideoDetailView(View view,boolean autoPlay){
        if(view==null||view.getContext()==null){
            return;
        }
        rootView = view;
        this.autoPlay = autoPlay;
        contentView = rootView.findViewById(R.id.sg_fl_content);
        roomContainer = rootView.findViewById(R.id.sg_roomcontainer);

        // On KitKat and later the container is sized to the full display in pixels; attachPlayer
        // later overwrites these values with the attached player's measured size.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) roomContainer.getLayoutParams();
            layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = getContext().getResources().getDisplayMetrics().heightPixels;
        }
        playerContainer = (FrameLayout) view.findViewById(R.id.sg_fl_videodetail_videoplayer);
        playerStub = (ViewStub) view.findViewById(R.id.sg_vs_videoplayer);
        backButton = (OverlayImageView) view.findViewById(R.id.sg_iv_back);
        backButton.setOnClickListener(this);
        // Must run after backButton is assigned, because adjustTopMargin returns without effect
        // while it is null.
        adjustTopMargin();
        inputLayout = (LinearLayout) view.findViewById(R.id.sg_ll_input);
        view.findViewById(R.id.sg_btn_send).setOnClickListener(this);
        messageInput = (EditText) view.findViewById(R.id.sg_et_message);
        followView =(FollowView) view.findViewById(R.id.sg_home_followview);
        followView.getFollowLayout().setOnClickListener(this);
        followView.getUserAvatar().setOnClickListener(this);
        // The follow control starts visible; hideFollowButton is the only place here that hides
        // it.
        followView.getFollowLayout().setVisibility(View.VISIBLE);
        topicText = (TextView) view.findViewById(R.id.sg_home_tvtopic);
        topicLayout = (LinearLayout) view.findViewById(R.id.sg_topiclayout);
        topicLayout.setOnClickListener(this);
        authorText = (TextView) view.findViewById(R.id.sg_home_tvauthor);
        titleText = (TextView) view.findViewById(R.id.sg_home_tvtitle);
        songTitleText = (TextView) view.findViewById(R.id.sg_home_tvsongtitle);
        songTitleLayout = (LinearLayout) view.findViewById(R.id.sg_songtitlelayout);
        songTitleLayout.setOnClickListener(this);
        careButton = (OverlayImageView) view.findViewById(R.id.sg_home_ivcare);
        careButton.setOnClickListener(this);
        careNumText = (TextView) view.findViewById(R.id.sg_home_tvcarenum);
        commentButton = (OverlayImageView) view.findViewById(R.id.sg_home_ivcomment);
        commentButton.setOnClickListener(this);
        commentNumText = (TextView) view.findViewById(R.id.sg_home_tvcommentnum);
        shareButton = (OverlayImageView) view.findViewById(R.id.sg_home_ivshare);
        shareButton.setOnClickListener(this);
        cdButton = (OverlayImageView) view.findViewById(R.id.sg_home_ivcd);
        cdLayout = (LinearLayout) view.findViewById(R.id.sg_cdlayout);
        cdLayout.setOnClickListener(this);
        recommendLayout = (LinearLayout) view.findViewById(R.id.sg_ll_recommend);
        commentLayout = (LinearLayout) view.findViewById(R.id.sg_ll_commentlayout);
        cardLocationLayout = (LinearLayout) view.findViewById(R.id.sg_ll_card_location);
        cardGenderIcon = (ImageView) view.findViewById(R.id.sg_iv_card_gender);
        cardAgeText = (TextView) view.findViewById(R.id.sg_tv_card_age);
        constellationText = (TextView) view.findViewById(R.id.sg_tv_constellation);
        cardAreaText = (TextView) view.findViewById(R.id.sg_tv_card_area);
        // The presenter gets this object as its callback, so its results arrive in the overridden
        // methods below.
        presenter = new VideoDetailPresenterImpl(this,new VideoRepository());
        // A Handler built with no arguments binds to the constructing thread's Looper, so the
        // resume message is handled on the thread that built this view.
        handler = new MainHandler();
    }


    public VideoEntity getCurrentVideo() {
        return currentVideo;
    }

    private Context getContext(){
        return rootView!=null?rootView.getContext():null;
    }

    /**
     * Created on first use and registered so that onRestored hides the content after the player
     * has been given back.
     */
    private ViewRobber getPlayerLayout(){
        if(playerLayout==null){
            playerLayout=new ViewRobber();
            playerLayout.setListener(this);
        }
        return playerLayout;
    }
    public void setSourceType(int type){
        this.sourceType=type;
    }
    public void showContent(){
        if(getContext()==null ||contentView==null){
            return;
        }
        contentView.setVisibility(View.VISIBLE);
    }

    public void hideContent(){
        if(getContext()==null ||contentView==null){
            return;
        }
        contentView.setVisibility(View.GONE);
    }

    /**
     * 显示界面
     */
    public void setVideo(VideoEntity entity){
        // A zero author id means the entity cannot be rendered yet: only its video id is used to
        // ask the presenter for details. Otherwise it is shown at once and the author's profile
        // card is requested.
        this.currentVideo=entity;
        if(entity!=null){
            if(entity.getKugouId()==0){
                loadCommentCount();
            }else{
                showVideo(entity);
                loadUserInfo(entity.getKugouId());
            }
        }
    }

    /**
     * 按视频id加载视频详情
     */
    private void loadCommentCount(){
        if(currentVideo==null||presenter==null){
            return;
        }
        // The numeric id is turned into a string by concatenation, for example 42 becomes "42".
        presenter.loadVideoDetail(currentVideo.getVideoId()+"");
    }

    /**
     * 加载作者信息
     */
    private void loadUserInfo(long userId){
        presenter.loadUser(userId);
    }

    public void hideFollowButton(){
        if(getContext()==null){
            return;
        }
        followView.getFollowLayout().setVisibility(View.GONE);
    }
    private void adjustTopMargin(){
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            return;
        }
        // The status bar height is added to the existing margin, so the shift is cumulative and
        // relies on this running only once, from the constructor.
        if(backButton==null||getContext()==null){
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        lp.topMargin+= CommonUtils.getStatusBarHeight(getContext());
    }
    /**
     * 显示播放器
     * @param type  0：复用当前播放器 其他：新建播放器
     */
    public void showPlayer(int type){
        // Type 0 reuses the player returned by d_2.a().e() if there is one; any other type
        // inflates the stub, which a ViewStub allows only once, and needs currentVideo already set
        // for the thumbnail step.
        if(rootView.getContext()==null){
            return;
        }
        if(type==0){
            if(d_2.a().e()!=null){
                attachPlayer(d_2.a().e());
            }
        }else{
            View playerView = playerStub.inflate();
            videoPlayer = (NiceVideoPlayer) playerView.findViewById(R.id.nice_video_player);
            videoPlayer.setPlayerType(111);
            playerController = new VideoDetailController(getContext());
            videoPlayer.setController(playerController);
            if(currentVideo.getVideoThumb()!=null && playerController!=null){
                ImageLoader.loadWithPlaceholders(playerController.getThumbImage(), currentVideo.getVideoThumb(),new ColorDrawable(getContext().getResources().getColor(R.color.sg_commonbackground))
                        ,new ColorDrawable(getContext().getResources().getColor(R.color.sg_commonbackground)));
            }
        }
    }
    /**
     * Takes over a player that already exists: a player moved in earlier is given back first, then
     * the container takes the new player's last measured size, centred, and ViewRobber moves the
     * player into playerContainer.
     */
    public void attachPlayer(NiceVideoPlayer video){
        if(video==null || rootView==null){
            return;
        }
        // Checks the field, not getPlayerLayout(), so nothing is restored before the first move
        // has created the ViewRobber.
        if(videoPlayer!=null && playerLayout!=null){
            getPlayerLayout().restoreChild(videoPlayer,null);
        }
        videoPlayer = video;
        // The incoming player must carry a VideoDetailController, or this cast throws
        // ClassCastException.
        playerController = (VideoDetailController) video.getController();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) roomContainer.getLayoutParams();
        layoutParams.width = video.getMeasuredWidth();
        layoutParams.height = video.getMeasuredHeight();
        layoutParams.gravity = Gravity.CENTER;
        roomContainer.setLayoutParams(layoutParams);
        getPlayerLayout().robChild(playerContainer,videoPlayer,roomContainer);
    }





    /**
     * Re-initialises the shared CommentManager for this video and replaces its listener, so only
     * the most recently bound view receives comment callbacks.
     */
    private void bindComments(){
        if(getContext()==null){
            return;
        }
        if(currentVideo==null){
            return;
        }
        CommentManager.getInstance().init(commentLayout, currentVideo.getVideoId());
        CommentManager.getInstance().setListener(new CommentManager.CommentListener(){

            @Override
            public void onReply(String preText) {
                if(messageInput!=null){
                    // The reply prefix is kept as the tag so sendComment can reject a message that
                    // is nothing but that prefix.
                    messageInput.setTag(preText);
                    messageInput.requestFocus();
                    messageInput.setText(preText);
                    // Puts the cursor after the prefix so the user types the reply text right
                    // behind it.
                    messageInput.setSelection(preText.length());
                }
            }

            @Override
            public void onCommentCountChanged(int count) {
                if(currentVideo!=null){
                    // The new count is stored on the entity first, so a later showVideo of the
                    // same entity shows the same figure.
                    currentVideo.setDiscussCount(count);
                    commentNumText.setText(CommonUtils.formatCount2(currentVideo.getDiscussCount()));
                }
            }

            @Override
            public void onDismiss() {

            }
        });
    }
    /**
     * Returns null both when no player exists yet and when the view has no context.
     */
    public NiceVideoPlayer getVideoPlayer(){
        if(getContext()==null||videoPlayer==null){
            return null;
        }
        return videoPlayer;
    }

    /**
     * 播放点赞动画
     */
    private void playCareAnimation(ImageView view){
        if(view==null||getContext()==null){
            return;
        }
        view.setImageResource(R.drawable.sg_img_care_full);
        Animation  animation = AnimationUtils.loadAnimation(getContext(),R.anim.sg_anim_zan);
        view.startAnimation(animation);
    }


    @Override
    public void showVideo(VideoEntity entity){
        this.currentVideo = entity;
        if(getContext()==null){
            return;
        }
        bindComments();
        if(!TextUtils.isEmpty(entity.getUserNickName())){
            authorText.setVisibility(View.VISIBLE);
            authorText.setText(entity.getUserNickName());
        }else{
            authorText.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(entity.getVideoTitle())){
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(entity.getVideoTitle());
        }else {
            titleText.setVisibility(View.GONE);
            titleText.setText("");
        }
        followView.setUserAvatar(entity.getUserAvatar());
        followView.getFollowLayout().setTag(entity.getKugouId());
        // When nobody is logged in the control always shows not-followed; otherwise a mention
        // value of 1 shows followed.
        if(UserSession.getPreferences().getUser()!=null) {
            followView.setFollowStatusWithOutAnim(entity.getUserMention() == 1);
        }else{
            followView.setFollowStatusWithOutAnim(false);
        }
        refreshCareState();
        String commentCount = CommonUtils.formatCount2(entity.getDiscussCount());
        // formatCount2 may return an empty string, which is shown as "0".
        commentNumText.setText(TextUtils.isEmpty(commentCount)?"0":commentCount);

        if(!TextUtils.isEmpty(entity.getSongFileName()) ){
            songTitleLayout.setVisibility(View.VISIBLE);
            songTitleText.setText(entity.getSongFileName());
        }else {
            songTitleLayout.setVisibility(View.GONE);
        }

        // The disc button and its spin animation appear only when the entity has a song hash; its
        // image falls back to a fixed drawable when the song image URL is empty.
        if(!TextUtils.isEmpty(entity.getSongHash())){
            cdButton.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(entity.getSongImgUrl())){
                ImageLoader.loadWithError(cdButton.getIvBg(), entity.getSongImgUrl(), R.drawable.sg_img_change_song,R.drawable.sg_img_change_song);
            }else {
                cdButton.getIvBg().setImageResource(R.drawable.sg_img_change_song);
            }
            Animation  animation = AnimationUtils.loadAnimation(getContext(), R.anim.sg_anim_rotate_1);
            animation.setInterpolator(new LinearInterpolator());
            cdButton.startAnimation(animation);
        }else {
            cdButton.setVisibility(View.GONE);
        }
        // Without a controller, which exists only after showPlayer or attachPlayer, no thumbnail
        // is set; a missing thumb URL shows the plain background colour.
        if(playerController!=null){
            if(entity.getVideoThumb()!=null){
                ImageLoader.loadWithPlaceholders(playerController.getThumbImage(), entity.getVideoThumb(),new ColorDrawable(getContext().getResources().getColor(R.color.sg_commonbackground))
                    ,new ColorDrawable(getContext().getResources().getColor(R.color.sg_commonbackground)));
            }else{
                playerController.getThumbImage().setImageDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.sg_commonbackground)));
            }
        }
        if(autoPlay){
            loadFollowStatus();
        }
    }

    @Override
    public void onPlayUrlReady(String url) {
        if(currentVideo==null||getContext()==null){
            return;
        }
        currentVideo.setVideoUrl(url);
        startCachedPlay();
    }

    /**
     * Reports the play start, then asks VideoSourceFactory to resolve the URL against the app
     * cache directory using the video hash; the player is only fed once onReady arrives.
     */
    private void startCachedPlay() {
        if (currentVideo == null|| currentVideo.getVideoUrl()==null ||playerController == null || videoPlayer == null|| getContext()==null || currentVideo==null) {
            return;
        }
        try {
            reportPlayStart();
            VideoSourceFactory factory = new VideoSourceFactory();
            factory.resolveUrl(2, currentVideo.getVideoHash(), currentVideo.getVideoUrl(), CacheDirectory.getDirectory(getContext()).getAbsolutePath(), new VideoSourceFactory.VideoCallback(){
                @Override
                public void onReady(final String filePath) {
                    // The work is wrapped in MainThread.post, and the view state is checked again
                    // inside because the view may have been emptied while the URL was being
                    // resolved.
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext()!=null && videoPlayer != null&& currentVideo != null&& playerController != null) {
                                // A null filePath falls back to the remote URL stored on the
                                // entity.
                                videoPlayer.a(filePath==null?currentVideo.getVideoUrl():filePath, null);
                                // If shouldSkipMedia returns true, play is clicked at once; else
                                // if the cellular prompt was never shown, playback is held and the
                                // prompt is shown; after that the stored choice decides whether
                                // play is clicked.
                                if(CommonUtils.shouldSkipMedia(getContext())){
                                    playerController.playButton.performClick();
                                    reportStatistics();
                                }else if(!UserSession.getPreferences().isCellularConfirmShown()){
                                    videoPlayer.c();
                                    showPlayConfirm(1,"检测到当前使用运营商网络，\n是否继续播放视频？");
                                }else{
                                    if(UserSession.getPreferences().hasConfirmedCellularPlay()){
                                        playerController.playButton.performClick();
                                        reportStatistics();
                                    }else{
                                        videoPlayer.c();
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the play count only for positive video ids; the outcome is only logged and does not
     * affect playback.
     */
    public void reportPlayStart(){
        if(currentVideo!=null && currentVideo.getVideoId()>0){
            ShowGuysApi.playVideo(currentVideo.getVideoId()+"", new ResponseCallback<PlaceholderEntity>(){

                @Override
                public void onSuccess(PlaceholderEntity response) {
                    Logger.info("视频播放上报成功");
                }

                @Override
                public void onError(int code) {
                    Logger.error("视频播放上报失败："+code);
                }
            });
        }
    }

    /**视频播放统计**/

    private void reportStatistics(){
        // Nothing is sent for a missing video, a non-positive id or an unmapped source; for
        // example sourceType 3 sends position 10002, and a logged-out user is sent as user id 0.
        if(currentVideo==null || currentVideo.getVideoId()<=0||sourceToEventId(sourceType)==0){
            return;
        }
        StatPackage.create().setAction(10005).setPosition(sourceToEventId(sourceType))
                .setKugouId(UserSession.getPreferences().getUser()!=null?(int)UserSession.getPreferences().getUser().getUserId():0).setToKugouId((int)currentVideo.getKugouId())
                .setVideoId(currentVideo.getVideoId()).send();
    }
    /**
     * Maps the screen source to a statistics position: 3 to 10002, 4 to 10003, every other value
     * to 0, which disables reporting.
     */
    private int sourceToEventId(int sourceType){
        int eventid=0;
        if(sourceType==3){
            eventid = 10002;
        }else if(sourceType==4){
            eventid = 10003;
        }
        return eventid;
    }
    /**
     * 根据视频hash加载视频
     */
    public void loadFollowStatus(){

        if(currentVideo==null||getContext()==null){
            return;
        }
        presenter.loadVideo(currentVideo.getVideoHash());
    }

    /**
     * Rejects blank input, and when a reply prefix is stored as the tag, also rejects text that
     * equals that prefix after trimming; for example tag "Reply X:" with input "Reply X: " shows
     * the empty-comment toast. Accepted text is trimmed, sent and the field cleared, while the tag
     * stays in place.
     */
    public void sendComment(){


        if(getContext()==null||messageInput==null){
            return;
        }
        if(!TextUtils.isEmpty(messageInput.getText().toString().trim())){
            Object tag = messageInput.getTag();
            if(tag!=null){
                String emptyStr  = (String) tag;
                if(messageInput.getText().toString().trim().equals(emptyStr.trim())){
                    ToastUtils.show("评论不能为空");
                }else{
                    CommentManager.getInstance().sendComment(currentVideo.getVideoId()+"","0",null,messageInput.getText().toString().trim());
                    messageInput.setText("");
                }
            }else{
                CommentManager.getInstance().sendComment(currentVideo.getVideoId()+"","0",null,messageInput.getText().toString().trim());
                messageInput.setText("");
            }
        }else{
            ToastUtils.show("评论不能为空");
        }
    }
    @Override
    public void onZanResult(int opt) {
        if(getContext()==null || currentVideo==null){
            return;
        }
        ToastUtils.show(opt==1?"点赞成功":"取消赞成功");
        Intent intent = new Intent("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_ZAN");
        intent.putExtra("videoid",currentVideo.getVideoId());
        intent.putExtra("opt",opt);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * 刷新赞状态
     */
    private void refreshCareState(){
        if(getContext()==null || currentVideo==null){
            return;
        }
        if(UserSession.getPreferences().getUser() != null){
            if(careButton!=null && getContext()!=null){
                careButton.getIvOverlay().setImageResource(currentVideo.getIsLike()==1?R.drawable.sg_img_care_full : R.drawable.sg_img_care_empty);
            }
            if(careNumText!=null && currentVideo!=null){
                String careCount = CommonUtils.formatCount(currentVideo.getLikes());
                careNumText.setText(careCount==null?"0":careCount);
            }
        }else{
            careButton.getIvOverlay().setImageResource(R.drawable.sg_img_care_empty);
            careNumText.setText("0");
        }
    }
    /**
     * Opt 0 marks the video unliked and subtracts one like, any other value marks it liked and
     * adds one; for example 5 likes with opt 1 become 6, then the icon and count are redrawn.
     */
    public void updateCareCount(int opt){
        if(getContext()==null || currentVideo==null){
            return;
        }
        if(opt==0){
            currentVideo.setIsLike(0);
            currentVideo.setLikes(currentVideo.getLikes()-1);
        }else{
            currentVideo.setIsLike(1);
            currentVideo.setLikes(currentVideo.getLikes()+1);
        }
        refreshCareState();
    }

    @Override
    public void onFollowChanged(String mention, int opt) {
        if(currentVideo!=null){
            currentVideo.setUserMention(opt);
            if(followView!=null){
                if(UserSession.getPreferences().getUser()==null){
                    followView.setFollowStatus(false);
                }else{
                    if(currentVideo.getUserMention()==0){
                        followView.setFollowStatus(false);
                    }else if(currentVideo.getUserMention()==1){
                        followView.setFollowStatus(true);
                        exitPlayer();
                    }
                }
            }
        }
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void showUserCard(User user) {
        if(user!=null){
            cardGenderIcon.setImageResource(user.getSex()==0 ? R.drawable.sg_img_card_female_white : R.drawable.sg_img_card_male_white);
            String ageStr = CommonUtils.calculateAge(user.getBirthday());
            cardAgeText.setText(ageStr+"岁");
            String constellationStr = BirthdayDialog.getConstellationName(BirthdayDialog.getConstellationId(user.getBirthday()),"");
            constellationText.setText(constellationStr);
            if(TextUtils.isEmpty(user.getProvince()) && TextUtils.isEmpty(user.getCity())){
                cardLocationLayout .setVisibility(View.GONE);
            }else{
                cardLocationLayout.setVisibility(View.VISIBLE);
            }
            cardAreaText.setText((user.getProvince()==null?"":user.getProvince())+(user.getCity()==null?"":user.getCity()));
        }
    }

    @Override
    public void setPresenter(VideoDetailContract.VideoDetailPresenter presenter) {

    }

    /**
     * Used only by the like button throttle: a tap at 1000 ms followed by one at 1500 ms is
     * refused, since 500 is below 800, and the stored time stays 1000, so a tap at 1900 goes
     * through.
     */
    long lastClickTime = 0;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sg_btn_send:
                if(listener!=null){
                    listener.onSendClick();
                }
                sendComment();
                break;
            // Opens the author's personal page with the author id and request code 0, then calls
            // d_2.a().b().
            case R.id.sg_iv_useravatar:
                if(currentVideo!=null){
                    Bundle bundle = new Bundle();
                    bundle.putLong("guestId", currentVideo.getKugouId());
                    bundle.putInt("sourse", 0);
                    ActivityNavigator.startActivityForResult(getContext(), PersonalHomeFragment2.class, bundle,0);
                    d_2.a().b();
                }
                break;
            case R.id.sg_iv_back:
                exitPlayer();
                break;
            case R.id.sg_topiclayout:
                ToastUtils.show("暂不支持");
                break;
            case R.id.sg_home_ivcare:
                if(System.currentTimeMillis() - lastClickTime < 800){
                    ToastUtils.show("操作太快");
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                // The like animation plays whenever the video is unliked, but the like or unlike
                // request goes out only while a listener is set; isLike 0 sends opt 1 and isLike 1
                // sends opt 0.
                if(currentVideo!=null){
                    if(currentVideo.getIsLike()==0){
                        playCareAnimation(careButton.getIvOverlay());
                        if(listener!=null){
                            presenter.likeVideo(currentVideo.getVideoId()+"",currentVideo.getKugouId()+"",1);
                        }
                    }else if(currentVideo.getIsLike()==1){
                        if(listener!=null){
                            presenter.likeVideo(currentVideo.getVideoId()+"",currentVideo.getKugouId()+"",0);
                        }
                    }
                }
                break;
            case R.id.sg_home_ivcomment:
                CommentManager.getInstance().show();
                break;
            case R.id.sg_follow_layout:
                // The tag was set in showVideo to the author's id as a long; without a tag the id
                // stays 0.
                Object tag = v.getTag();
                long userid=0;
                if(tag!=null){
                    userid = (long) tag;
                }
                if(currentVideo.getUserMention()==0){
                    //请求关注
                    presenter.followUser(userid+"",1);
                }else if(currentVideo.getUserMention()==1){
                    // Already following: a chat with the author opens, but only when the id is
                    // known.
                    if(userid !=0){
                        Bundle data = new Bundle();
                        data.putLong("toChatKugouId", userid);
                        ActivityNavigator.startActivity(getContext(), ChatFragment.class, data);
                        d_2.a().b();
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * A player moved in by ViewRobber is given back to its first place, which in turn calls
     * onRestored; otherwise videoPlayer.l() is called. The listener then learns the video id and
     * whether the author is now followed.
     */
    public void exitPlayer(){
        if(getContext()==null||videoPlayer==null){
            return;
        }
        if(playerLayout!=null){
            getPlayerLayout().restoreChild(videoPlayer,roomContainer);
        }else{
            videoPlayer.l();
        }
        if(listener!=null){
            int videoId = 0;
            if(currentVideo !=null){
                videoId = currentVideo.getVideoId();
            }
            if(followView.getIsCared()){
                listener.onAction(videoId,2);
            }else{
                listener.onAction(videoId,null);
            }
        }
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRestored() {
        hideContent();
    }


    /**
     * 显示播放确认对话框
     */
    public void showPlayConfirm(int requestCode,String msg){
        if(confirmDialog==null){
            confirmDialog = new ConfirmDialog(rootView.getContext(),msg,requestCode);
            confirmDialog.setConfirmLabel("继续播放");
            confirmDialog.setCancelLabel("停止播放");
            confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {
                @Override
                public void onResult(int requestCode, int result, Object extra) {
                    switch (requestCode){
                        case 1:
                            if(result==1){
                                // The resume goes through MainHandler, which clicks play and
                                // reports statistics.
                                handler.obtainMessage(resumeWhat).sendToTarget();
                                UserSession.getPreferences().setConfirmedCellularPlay(true);
                            }else if(result==2){
                                videoPlayer.c();
                            }
                            break;
                    }
                }
            });
        }
        confirmDialog.setMessage(msg);
        confirmDialog.setRequestCode(requestCode);
        CommonUtils.showDialogThrottled(rootView.getContext(), confirmDialog);
        // Marked shown whatever the user later picks, so after a decline or dismissal later videos
        // on cellular stay paused because consent was never saved.
        UserSession.getPreferences().setCellularConfirmShown(true);
    }

    /**
     * Handles only the resume code, and needs playerController to be set when the message arrives.
     */
    class MainHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case resumeWhat:
                    playerController.playButton.performClick();
                    reportStatistics();
                    break;
            }
        }
    }
}
