package com.zaltatro.game.showguys.personalHome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zaltatro.game.showguys.common.widgets.LoadingTipsView;
import com.zaltatro.game.showguys.home.widgets.MatchSuccessDialog;
import com.zaltatro.game.showguys.msg.chat.ContactManager;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.personalHome.presenter.UserDetailPresenter;
import com.zaltatro.game.showguys.personalHome.model.UserRepository;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.statistics.StatPackage;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.util.BitmapUtil;
import com.zaltatro.showguys.framework.util.DensityUtil;

/**
 * Home page of user guestId. The bottom-bar buttons depend on source.
 */
public class PersonalHomeFragment2 extends PersonalHomeFragment3{

    /**
     * 0 hides the bottom bar, 1 and 3 use like and dislike, and 2 has like only.
     */
    int source;
    private final int sourceMyWorks = 1;
    private final int sourceGuest = 2;
    /**
     * Used by showMatchSuccess to refuse calls closer than 700 ms apart.
     */
    private long lastClickTime;

    int headerHeight = 0;

    /**
     * The signed-in user. guestId is the viewed user, and 0 means nothing is loaded.
     */
    long userId;
    long guestId;

    String matchAvatar;

    int unusedCounter = 0;

    MatchSuccessDialog blurView;

    Bitmap background;

    /**
     * The keys, including the spelling "sourse", must match those read in onCreate.
     */
    public static Bundle newArguments(final long userId, final int source) {
        Bundle bundle = new Bundle();
        bundle.putLong("guestId", userId);
        bundle.putInt("sourse", source);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = UserSession.getPreferences().getUser().getUserId();
        Bundle bundle = getArguments();
        if (bundle != null) {
            guestId = bundle.getLong("guestId");
            source = bundle.getInt("sourse");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new UserDetailPresenter(this, new UserRepository());
        // The first 3 videos are requested with lastVideoId 0.
        if (guestId != 0){
            presenter.loadUser(guestId);
            presenter.loadVideoList(1, 3, (int) guestId, 0);
        }
        editInfoButton.setVisibility(View.GONE);
        // In source 1 both buttons return a result and close the page: direction 1 for dislike, 2
        // for like.
        if (source == sourceMyWorks) {
            getGuestBottomBar().setVisibility(View.VISIBLE);
            dislikeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("direction", 1);
                    PersonalHomeFragment2.this.getActivity().setResult(Activity.RESULT_OK, intent);
                    StatPackage.create().setPosition(10003).setAction(10004).setUserId((int) userId).setTargetUserId((int) guestId).send();
                    PersonalHomeFragment2.this.finishActivity();
                }
            });
            likeButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("direction", 2);
                    PersonalHomeFragment2.this.getActivity().setResult(Activity.RESULT_OK, intent);
                    StatPackage.create().setPosition(10003).setAction(10003).setUserId((int) userId).setTargetUserId((int) guestId).send();
                    PersonalHomeFragment2.this.finishActivity();
                }
            });
        } else if (source == sourceGuest) {
            // 喜欢
            getGuestBottomBar().setVisibility(View.VISIBLE);
            dislikeLayout.setVisibility(View.GONE);
            guestBottomLine.setVisibility(View.GONE);
            // In source 2 only like is shown, and it calls toggleFollow with 1.
            likeButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (guestId != 0) {
                        presenter.toggleFollow(guestId, 1);
                        StatPackage.create().setPosition(10003).setAction(10003).setUserId((int) userId).setTargetUserId((int) guestId).send();
                    }
                }
            });
        } else if (source == 3) {
            getGuestBottomBar().setVisibility(View.VISIBLE);
            // In source 3 like sends 1 and dislike sends 2. The outcome comes back through
            // showError.
            likeButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (guestId != 0) {
                        presenter.toggleFollow(guestId, 1);
                        StatPackage.create().setPosition(10003).setAction(10003).setUserId((int) userId).setTargetUserId((int) guestId).send();
                    }
                }
            });
            dislikeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (guestId != 0) {
                        presenter.toggleFollow(guestId, 2);
                        StatPackage.create().setPosition(10003).setAction(10004).setUserId((int) userId).setTargetUserId((int) guestId).send();
                    }
                }
            });
        } else if (source == 0){
            getGuestBottomBar().setVisibility(View.GONE);
        }
        // 其他人主页
        tvActiveTime.setVisibility(View.VISIBLE);
        getSettingButton().setVisibility(View.GONE);
        getBackButton().setVisibility(View.VISIBLE);
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalHomeFragment2.this.finishActivity();
            }
        });
        belikePersonLayout.setVisibility(View.GONE);// 不显示被喜欢人数
        editInfoButton.setVisibility(View.GONE);// 不显示编辑资料
        concernButton.setVisibility(View.VISIBLE);// 显示关注按钮
        concernButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 follows and 0 unfollows. Both do nothing when guestId is 0.
                if (guestId != 0)
                presenter.updateFollowState(guestId, 1);
            }
        });
        cancelConcernButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guestId != 0)
                presenter.updateFollowState(guestId, 0);
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        // Retry repeats the same two loads as onViewCreated.
        loadingView.setLoadingTipsListener(new LoadingTipsView.TipsListener() {
            @Override
            public void onTipsClicked() {
                loadingView.showLoading();
                if (presenter != null){
                    presenter.loadUser(guestId);
                    presenter.loadVideoList(1, 3, (int) guestId, 0);
                }

            }
        });
        // Runs once: it measures the header, shrinks it by 45 dp, then removes itself. At density
        // 3 a 900 px header becomes 765 px.
        userInfoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerHeight = userInfoLayout.getHeight();
                userInfoLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight - DensityUtil.dp2px(getActivity(), 45)));
                userInfoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                personBottomBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showError(int errorCode, String message) {
        super.showError(errorCode, message);
        // In source 2 every error shows the like-delivered toast. In source 3 code 2 shows the
        // match and refreshes contacts, and any other code closes the page.
        if (source == sourceGuest) {
            ToastUtils.show("喜欢已送达，每天有一次机会向心动对象表白");
        } else if (source == 3) {
            if (errorCode == 2) {
                // 匹配并聊天
                dislikeLayout.setVisibility(View.GONE);
                guestBottomLine.setVisibility(View.GONE);
                String avatar = UserSession.getPreferences().getUser().getHeadUrl();
                showMatchSuccess(avatar, matchAvatar, guestId);
                ContactManager.getInstance().refreshAll();
            } else {
                finishActivity();
            }
        }
    }

    @Override
    public void showUser(User user) {
        super.showUser(user);
        // Kept for the match toast in showError.
        this.matchAvatar = user.getHeadUrl();
        updateConcernButtons(user.getFollowState());
        // 显示上次活跃时间
        tvActiveTime.setText(CommonUtils.formatTimeAgo(user.getLastActiveTime()) + "活跃");
        // Relation state 2 hides dislike.
        if (user.getMatchState() == 2) {
            dislikeLayout.setVisibility(View.GONE);
            guestBottomLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        contentLayout.setVisibility(View.GONE);
        loadingView.showFailed();
    }

    public void showMatchSuccess(final String myAvatar, final String matchAvatar, final long matchUserID) {
        // 弹出匹配成功
        if (System.currentTimeMillis() - lastClickTime < 700) {
            lastClickTime = System.currentTimeMillis();
            ToastUtils.show("操作太快");
        } else {
            lastClickTime = System.currentTimeMillis();
            ToastUtils.showWithImage(matchAvatar, user.getNickName() + " 跟你配对成功了。\n快去跟TA聊聊吧!", DensityUtil.dp2px(getActivity(), 50));
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what){
            case 2:
                // Message 2 is posted by the worker once the blurred background is ready.
                if (background != null && blurView != null){
                    blurView.setBlurBitmap(background);
                }
                break;
        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what){
            case 1:
                if (background != null){
                    // The blur runs on the worker thread. The result replaces background and is
                    // applied on message 2.
                    background = BitmapUtil.blur(background, 20, true);
                    sendEmptyMessage(2);
                }
                break;
        }
    }

}
