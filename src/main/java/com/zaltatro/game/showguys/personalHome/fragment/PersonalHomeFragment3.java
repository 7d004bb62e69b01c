/*
 * Shows a user's profile card. onCreateView inflates the layout, and onViewCreated binds the views
 * in initViews and then creates the player. A presenter, set through setPresenter or by a
 * subclass, delivers data through the UserContract.UserView callbacks. showUser fills the text
 * fields and reveals optional rows when their data is present, showVideos fills the horizontal
 * thumbnail strip, and showCount switches the follow buttons. The favourite-song control runs on
 * the isPlaying and isPrepared flags: a tap asks the presenter for a play URL, showPair starts
 * playback, and pausing or hiding the fragment resets it to stopped, with updatePlayButton drawing
 * the matching icon.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.widgets.BirthdayDialog;
import com.zaltatro.game.showguys.common.widgets.LoadingTipsView;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.contract.UserContract;
import com.zaltatro.game.showguys.personalHome.lists.HobbyTagAdapter;
import com.zaltatro.game.showguys.personalHome.lists.VideoThumbAdapter;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.ui.base.FragmentWorker;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.game.showguys.utils.NetworkUtils;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.cachedPlayer.PlayerController;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.util.MainThread;
import com.zaltatro.showguys.framework.widget.OverlayImageView;
import com.zaltatro.showguys.framework.widget.PressViews.PressImageView;
import com.zaltatro.showguys.framework.widget.PressViews.PressRelativeLayout;
import com.zaltatro.showguys.framework.widget.tagview.TagCloudLayout;

import java.util.ArrayList;
import java.util.List;

public class PersonalHomeFragment3 extends FragmentWorker implements View.OnClickListener, UserContract.UserView {
   LoadingTipsView loadingView;

    ImageView headerBlurImage;

    /**
     * isPrepared true together with isPlaying true means a URL was requested but playback has not
     * started, which updatePlayButton draws as a spinning loading icon. showPair and onCacheReady
     * set it false, and nothing in this class sets it back to true, so after the first playback a
     * later tap goes straight to the pause icon.
     */
    boolean isPrepared = true;
    /**
     * Set true by the tap that requests a song and false by any pause. It decides whether the next
     * tap on the song image starts or pauses playback.
     */
    boolean isPlaying = false;

    private PlayerController player;
    private PlayerListener playerListener;

    /**
     * Last user passed to showUser. The avatar, more-works and song clicks do nothing while it is
     * null.
     */
    User user;


    TagCloudLayout hobbyTagCloud;
    HobbyTagAdapter hobbyAdapter;
    List<String> hobbyList = new ArrayList<>();

    public TextView editBtn;

    public TextView concernButton;
    public TextView cancelConcernButton;
    public TextView concernEachButton;
    View moreWorksView;

    TextView usernameView;
    OverlayImageView ivAvatar;
    ImageView ivGender;
    OverlayImageView ivFavMusic;
    ImageView ivSongPlay;

    TextView signatureView;
    TextView cityView;
    TextView constellationView;
    TextView professionView;
    TextView companyView;
    TextView favMusicView;
    TextView moreWorkView;
    RelativeLayout videoInfoLayout;
    TextView belikeCountView;
    RelativeLayout favMusicLineView;
    RelativeLayout videoLineView;
    RecyclerView matchVideosRecycler;
    VideoThumbAdapter videoAdapter;
    RelativeLayout professionLayout;
    RelativeLayout companyLayout;
    RelativeLayout hobbyLayout;
    RelativeLayout signatureLayout;
    RelativeLayout favMusicLayout;
    RelativeLayout infoLineView;
    public LinearLayout guestBottomBar;
    public LinearLayout personBottomBar;
    public LinearLayout belikePersonLayout;
    TextView cardAgeView;

    RelativeLayout contentLayout;
    TextView tvActiveTime;
    TextView tvAge;
    RelativeLayout ageLayout;
    RelativeLayout constellationLayout;
    RelativeLayout locationLayout;
    RelativeLayout concernLayout;
    RelativeLayout bottomLikeLayout;

    TextView tvConcernNum;
    TextView tvLikeNum;

    View guestBottomLine;
    PressRelativeLayout likeButtonLayout;
    PressRelativeLayout dislikeLayout;
    PressImageView backButton;  //返回按钮
    PressImageView settingButton;   //设置按钮
    RelativeLayout userInfoLayout;

    /**
     * Receives this view's load requests. It is set through setPresenter or by a subclass, and the
     * song tap calls it with no null check.
     */
    UserContract.UserDataCallback presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sg_fragment_new_personal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before any presenter callback, because the callbacks write straight
        // into the views it looks up.
        initViews();
        initPlayer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check covers calls that arrive before onViewCreated has created the player.
        // Becoming visible again does not restart the song.
        if (!isVisibleToUser && player != null) {
            player.pausePlayback();
            isPlaying = false;
            updatePlayButton();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the song and resets the icon. Because isPlaying becomes false, the next tap asks
        // the presenter for the URL again rather than resuming.
        if (player != null) {
            player.pausePlayback();
            isPlaying = false;
            updatePlayButton();
        }
    }

    /**
     * Looks up the views from the inflated layout through the inherited findViewById. It registers
     * this fragment as click listener for the edit button, the more-works row, the avatar and the
     * song image, which are the ids onClick handles.
     */
    public void initViews() {

        editBtn = (TextView) findViewById(R.id.sg_tv_person_info_edit);
        editBtn.setOnClickListener(this);
        hobbyTagCloud = (TagCloudLayout) findViewById(R.id.sg_layout_tag_hobby);
        moreWorksView = findViewById(R.id.sg_ll_moreworks);
        moreWorksView.setOnClickListener(this);

        infoLineView = (RelativeLayout) findViewById(R.id.sg_view_info_line);


        settingButton = (PressImageView)findViewById(R.id.sg_tv_setting);
        backButton = (PressImageView) findViewById(R.id.sg_tv_personal_back);

        ivGender = (ImageView) findViewById(R.id.sg_iv_card_gender);
        ivSongPlay = (ImageView) findViewById(R.id.sg_iv_song_play);

        usernameView = (TextView) findViewById(R.id.sg_tv_username);
        signatureView = (TextView) findViewById(R.id.sg_tv_signature);
        cityView = (TextView) findViewById(R.id.sg_tv_city);
        constellationView = (TextView) findViewById(R.id.sg_tv_constellation);
        professionView = (TextView) findViewById(R.id.sg_tv_profession);
        companyView = (TextView) findViewById(R.id.sg_tv_company);
        favMusicView = (TextView) findViewById(R.id.sg_tv_fav_music);
        moreWorkView = (TextView) findViewById(R.id.sg_tv_more_work);
        belikeCountView = (TextView) findViewById(R.id.sg_tv_belike_count);
        cardAgeView = (TextView) findViewById(R.id.sg_tv_card_age);
        concernButton = (TextView)findViewById(R.id.sg_tv_person_info_concern);
        cancelConcernButton = (TextView)findViewById(R.id.sg_tv_person_info_concern_cancel);
        concernEachButton = (TextView)findViewById(R.id.sg_tv_person_info_concern_each);
        tvActiveTime = (TextView) findViewById(R.id.sg_tv_active_time);
        tvAge = (TextView) findViewById(R.id.sg_tv_age);
        tvConcernNum = (TextView) findViewById(R.id.sg_tv_concern_num);
        tvLikeNum = (TextView) findViewById(R.id.sg_tv_like_num);

        guestBottomLine = findViewById(R.id.sg_view_guest_bottom_bar_line);
        ivAvatar = (OverlayImageView) findViewById(R.id.sg_iv_useravatar);
        ivAvatar.setOnClickListener(this);
        ivFavMusic = (OverlayImageView) findViewById(R.id.sg_iv_personal_fav_music);
        ivFavMusic.setOnClickListener(this);
        locationLayout = (RelativeLayout) findViewById(R.id.sg_rl_location);

        guestBottomBar = (LinearLayout) findViewById(R.id.sg_ll_guest_bottom_bar);
        dislikeLayout = (PressRelativeLayout) findViewById(R.id.sg_rl_guest_bottom_dislike);
        likeButtonLayout = (PressRelativeLayout) findViewById(R.id.sg_rl_guest_bottom_like);
        videoInfoLayout = (RelativeLayout) findViewById(R.id.sg_rl_video_info);
        professionLayout = (RelativeLayout) findViewById(R.id.sg_rl_prefession);
        companyLayout = (RelativeLayout) findViewById(R.id.sg_rl_company);
        hobbyLayout = (RelativeLayout) findViewById(R.id.sg_rl_hobby);
        signatureLayout = (RelativeLayout) findViewById(R.id.sg_rl_signature);
        favMusicLayout = (RelativeLayout) findViewById(R.id.rl_person_fav_music);
        contentLayout = (RelativeLayout) findViewById(R.id.sg_person_content);
        personBottomBar = (LinearLayout) findViewById(R.id.sg_ll_person_bottom_bar);
        belikePersonLayout = (LinearLayout) findViewById(R.id.sg_ll_belike_person);
        constellationLayout = (RelativeLayout) findViewById(R.id.sg_rl_constellation);
        ageLayout = (RelativeLayout) findViewById(R.id.sg_rl_age);
        favMusicLineView = (RelativeLayout) findViewById(R.id.sg_view_favmusic_line);
        videoLineView = (RelativeLayout) findViewById(R.id.sg_view_video_line);
        concernLayout = (RelativeLayout) findViewById(R.id.sg_rl_person_bottom_concern);
        bottomLikeLayout = (RelativeLayout) findViewById(R.id.sg_rl_person_bottom_like);

        userInfoLayout = (RelativeLayout) findViewById(R.id.sg_layout_user_info);
        loadingView = (LoadingTipsView) findViewById(R.id.sg_layout_loading);
        //hobby
        hobbyAdapter = new HobbyTagAdapter(getActivity());
        // The tag cloud draws from hobbyAdapter's data list, which showUser clears and refills.
        hobbyTagCloud.setAdapter(hobbyAdapter);
        //user's videos
        matchVideosRecycler = (RecyclerView) findViewById(R.id.sg_rv_match_videos);
        // A horizontal, non-reversed layout, so thumbnails scroll sideways in list order.
        matchVideosRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        videoAdapter =new VideoThumbAdapter(getActivity());
        matchVideosRecycler.setAdapter(videoAdapter);

        headerBlurImage = (ImageView) findViewById(R.id.sg_iv_headerblur);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_iv_useravatar:
                if (user != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("AvatarUrl", user.getHeadUrl());
                    ActivityNavigator.startActivity(getActivity(), AvatarFragment.class, bundle);
                }
                break;

            case R.id.sg_tv_person_info_edit:
                // With no network a toast is shown and the edit screen is not opened. The return
                // ends the method just as the break would.
                if(!NetworkUtils.isNetworkAvailable(getActivity())){
                    ToastUtils.show("网络异常,请检查网络连接");
                    return;
                }
                ActivityNavigator.startActivity(getActivity(), PersonInfoFragment.class);
                break;
            case R.id.sg_ll_moreworks:
                if (user != null) {
                    // The long user id is cast to int, so an id above 2147483647 wraps to a
                    // negative value.
                    ActivityNavigator.startActivity(getActivity(), MoreWorksFragment.class, MoreWorksFragment.newArguments((int)user.getUserId(), user.getVideoHash()));
                }
                break;
            case R.id.sg_iv_personal_fav_music:
                if (user != null) {
                    // On the first tap isPlaying is set before the URL arrives. With isPrepared
                    // still true, updatePlayButton shows the spinner until showPair starts the
                    // player.
                    if (!isPlaying) {
                        isPlaying = true;
                        presenter.loadPlayUrl(user.getSongHash());
                    } else { //正在播放
                        isPlaying = false;
                        player.pausePlayback();
                    }
                    // Runs after either branch, so the icon follows the new isPlaying value at
                    // once.
                    updatePlayButton();
                }
                break;
            default:
                break;
        }
    }




    private void loadBlurBackground(final String url) {
        // A null or empty URL leaves the blurred header as it was. Otherwise the load is queued
        // with MainThread.post instead of running inline.
        if (!TextUtils.isEmpty(url)) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.loadBlurred(headerBlurImage, url);
                }
            });

        }
    }

    @Override
    public void showUser(User user) {
        // Optional rows below are only ever set to VISIBLE when their data is present. A row shown
        // for one user therefore stays shown for a later user who lacks that data. Location and
        // constellation are hidden explicitly, and age is hidden only when a birthday yields no
        // age.
        contentLayout.setVisibility(View.VISIBLE);
        this.user = user;
        if (user.getNickName() != null && user.getNickName().length() > 0) {
            usernameView.setText(user.getNickName());
            Logger.log("User", user.getNickName());
        }
        // For example, getVideoTotal 12 puts 12 into the brackets of the more label.
        moreWorkView.setText(String.format("更多(%d)", user.getVideoTotal()));
        favMusicView.setText(user.getSongName());
        // The guard tests getFansNum, but the printed number is getBeLikeNum. A negative
        // getFansNum leaves the previous text in place.
        if (user.getFansNum() >= 0) {
            String str = "共有%d人喜欢了你";
            belikeCountView.setText(String.format(str, user.getBeLikeNum()));
        }
        // Concatenating with an empty string turns the counts into text. An int passed straight to
        // setText would be read as a string resource id.
        tvConcernNum.setText("" + user.getFollowNum());
        tvLikeNum.setText("" + user.getLikeNum());
        if (!TextUtils.isEmpty(user.getSongName())) {
            favMusicLayout.setVisibility(View.VISIBLE);
            favMusicLineView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(user.getProfession())) {
            professionView.setText(user.getProfession());
            professionLayout.setVisibility(View.VISIBLE);
            // infoLineView is shown as soon as any info row is present and is never hidden in this
            // method.
            infoLineView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(user.getCompanyInfo())) {
            companyView.setText(user.getCompanyInfo());
            companyLayout.setVisibility(View.VISIBLE);
            infoLineView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(user.getSignature())) {
            signatureView.setText(user.getSignature());
            signatureLayout.setVisibility(View.VISIBLE);
            infoLineView.setVisibility(View.VISIBLE);
        }
        // Location needs both province and city, which are joined with no separator: province A
        // and city B display as AB.
        if (TextUtils.isEmpty(user.getProvince()) || TextUtils.isEmpty(user.getCity())) {
            locationLayout.setVisibility(View.GONE);
        } else {
            infoLineView.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.VISIBLE);
            cityView.setText(user.getProvince() + user.getCity());
        }

        if (user.getBirthday() != null && user.getBirthday().length() > 0) {
            // The age comes from CommonUtils.calculateAge and gets a suffix appended. An empty
            // result hides the age row.
            String age = CommonUtils.calculateAge(user.getBirthday());
            if (!TextUtils.isEmpty(age)) {
                infoLineView.setVisibility(View.VISIBLE);
                ageLayout.setVisibility(View.VISIBLE);
                tvAge.setText(age + "岁");
            } else {
                ageLayout.setVisibility(View.GONE);
            }
            // The constellation id is derived from the birthday and resolved with an empty
            // default, so a null or empty name hides its row.
            String constellation = BirthdayDialog.getConstellationName(BirthdayDialog.getConstellationId(user.getBirthday()), "");
            if (constellation != null && constellation.length() > 0) {
                infoLineView.setVisibility(View.VISIBLE);
                constellationLayout.setVisibility(View.VISIBLE);
                constellationView.setText(constellation);
            } else {
                constellationLayout.setVisibility(View.GONE);
            }
        } else {
            constellationLayout.setVisibility(View.GONE);
        }


        // Sex 1 and 0 each pick one of the two icons. Any other value keeps whatever icon is
        // already set.
        if (user.getSex() == 1) {
            ivGender.setImageResource(R.drawable.sg_img_msgmale);
        }
        if (user.getSex() == 0) {
            ivGender.setImageResource(R.drawable.sg_img_msgfemale);
        }


        String headUrl = user.getHeadUrl();
        // The avatar goes into the overlay's inner image, and the same URL feeds the blurred
        // header.
        ImageLoader.loadSimple(ivAvatar.getIvOverlay(), headUrl);
        loadBlurBackground(headUrl);


        String videoThumvUrl = user.getVideoImgUrl();
        if (!videoThumvUrl.isEmpty()) {
        }

        if (user.getStatus() == 2) {
        }

        // getSongImgUrl is dereferenced directly, so it must be non-null. An empty URL keeps the
        // previous song image.
        String songImgUrl = user.getSongImgUrl();
        if(!songImgUrl.isEmpty()){
            ImageLoader.loadSimple(ivFavMusic.getIvBg(), songImgUrl);
        }

        // Hobbies come as one comma-separated string, so "a,b" becomes the tags a and b. The
        // adapter's list is cleared first, so repeated showUser calls do not duplicate tags.
        if (!TextUtils.isEmpty(user.getInterestInfo())) {
            infoLineView.setVisibility(View.VISIBLE);
            hobbyLayout.setVisibility(View.VISIBLE);
            hobbyAdapter.getData().clear();
            ArrayList<String> arr = new ArrayList<>();
            if (!TextUtils.isEmpty(user.getInterestInfo())) {
                String[] hobbies = TextUtils.split(user.getInterestInfo(), ",");
                if (hobbies.length > 0) {
                    for (int i = 0; i < hobbies.length; i++) {
                        arr.add(hobbies[i]);
                    }
                }
                hobbyAdapter.getData().addAll(arr);
                hobbyAdapter.notifyDataSetChanged();
            }
        }

    }


    @Override
    public void showPair(String fileHash, String url) {
        // The URL has arrived, so clearing isPrepared switches the icon from spinner to pause
        // before the player starts.
        isPrepared = false;
        isPlaying = true;
        updatePlayButton();
        // player is created in onViewCreated, and playerListener receives its callbacks.
        player.play(getActivity(), url, playerListener);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }


    @Override
    public void showVideos(ArrayList<VideoEntity> list) {
        // A non-empty list replaces all thumbnails. An empty one hides the video section but
        // leaves the old items in the adapter.
        if (list.size() > 0) {
            videoAdapter.clearItems();
            videoLineView.setVisibility(View.VISIBLE);
            videoInfoLayout.setVisibility(View.VISIBLE);
            videoAdapter.addItems(list);
            videoAdapter.notifyDataSetChanged();
        } else {
            videoLineView.setVisibility(View.GONE);
            videoInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCount(final int state) {
        // The state value is interpreted by updateConcernButtons.
        updateConcernButtons(state);
    }

    @Override
    public void showError(int type, String msg) {
    }

    @Override
    public void setPresenter(UserContract.UserDataCallback presenter) {
        this.presenter = presenter;
    }


    /**
     * Protected so subclasses can show and wire the setting button. This class only looks it up.
     */
    protected PressImageView getSettingButton() {
        return settingButton;
    }

    public PressImageView getBackButton() {
        return backButton;
    }

    public LinearLayout getGuestBottomBar() {
        return guestBottomBar;
    }

    private void initPlayer() {
        player = new PlayerController();
        playerListener = new PlayerListener();
    }

    private void updatePlayButton() {
        // The rotation is loaded fresh on each call. It is attached only in the loading state
        // (playing and still prepared) and cleared in the pause and play states.
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sg_anim_rotate_1);
          rotateAnimation.setInterpolator(new LinearInterpolator());
          if (isPlaying) {
              if (isPrepared) {
                  ivSongPlay.setImageResource(R.drawable.sg_img_personal_loading);
                  ivSongPlay.setAnimation(rotateAnimation);

              } else {
                  ivSongPlay.setImageResource(R.drawable.sg_img_personal_pause);
                  ivSongPlay.clearAnimation();
              }
          } else {
              ivSongPlay.setImageResource(R.drawable.sg_img_personal_play);
              ivSongPlay.clearAnimation();
          }
    }


    /**
     * 0 shows only the follow button, and 1 and 2 both show only the cancel button. The mutual
     * button stays hidden in all three cases, and any other value leaves the buttons unchanged.
     */
    public void updateConcernButtons(int concernStatus) {
        switch (concernStatus) {
            case 0://关注
                concernButton.setVisibility(View.VISIBLE);
                cancelConcernButton.setVisibility(View.GONE);
                concernEachButton.setVisibility(View.GONE);
                break;
            case 1://已关注
                concernButton.setVisibility(View.GONE);
                cancelConcernButton.setVisibility(View.VISIBLE);
                concernEachButton.setVisibility(View.GONE);
                break;
            case 2://互相关注
                concernButton.setVisibility(View.GONE);
                cancelConcernButton.setVisibility(View.VISIBLE);
                concernEachButton.setVisibility(View.GONE);
                break;
        }
    }

    class PlayerListener implements PlayerController.PlayerListener {

        @Override
        public void onStateChanged(PlayerController controller, PlayerController.PlayerState state) {
            if (state != PlayerController.PlayerState.PREPARED && state == PlayerController.PlayerState.PLAYING) {
            }
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onCacheReady(String url) {
            // Clears the loading flag without redrawing. The icon changes at the next
            // updatePlayButton call.
            isPrepared = false;
        }

        @Override
        public void onCompleted() {
        }
    }


}
