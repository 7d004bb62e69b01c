package com.zaltatro.game.showguys.home.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.guide.GuideDialog;
import com.zaltatro.game.showguys.common.widgets.LoadingTipsView;
import com.zaltatro.game.showguys.globle.AppController;
import com.zaltatro.game.showguys.home.animation.VideoDetailView;
import com.zaltatro.game.showguys.home.contract.CardContract;
import com.zaltatro.game.showguys.home.card.CardItemView;
import com.zaltatro.game.showguys.home.card.StackCardAdapter;
import com.zaltatro.game.showguys.home.data.CardModel;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.home.presenter.CardPresenterImpl;
import com.zaltatro.game.showguys.home.widgets.MatchSuccessDialog;
import com.zaltatro.game.showguys.home.widgets.WaveLoadingView2;
import com.zaltatro.game.showguys.msg.chat.ContactManager;
import com.zaltatro.game.showguys.msg.chat2.MessageListFragment;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment2;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.push.PushMsgEntity;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.statistics.StatPackage;
import com.zaltatro.game.showguys.ui.base.FragmentWorker;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.NetworkUtils;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.util.BitmapUtil;
import com.zaltatro.showguys.framework.util.DensityUtil;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.util.MainThread;
import com.zaltatro.showguys.framework.widget.PressViews.PressLinearLayout;
import com.zaltatro.showguys.framework.widget.PressViews.PressRelativeLayout;
import com.zaltatro.showguys.framework.widget.stackcardview.StackCardItem;
import com.zaltatro.showguys.framework.widget.stackcardview.StackCardsView;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.d_2;

import java.util.ArrayList;
import java.util.List;

public class CardFragment extends FragmentWorker implements View.OnClickListener, LoadingTipsView.TipsListener, CardContract.CardView, VideoDetailView.OnActionListener, StackCardsView.OnCardSwipeListener {

    StackCardsView cardsView;
    StackCardAdapter cardAdapter;
    ImageView blankImage;
    WaveLoadingView2 waveLoadingView;
    View matchView;
    MatchSuccessDialog matchDialog;
    Bitmap blurBitmap;
    CardContract.CardPresenter presenter;
    boolean visibleToUser;
    boolean cardsPaused;
    VideoDetailView videoDetailView;
    View contentView;
    ViewStub videoDetailStub;
    PressLinearLayout filterButton;
    PressRelativeLayout msgButton;
    ImageView msgRedPoint;
    /**
     * Set in onStop and cleared in onResume; read by isPaused.
     */
    boolean stopped = false;
    boolean videoPlaying = false;
    //        0 ：表示正常
//        1 ：表示接口访问错误
//        2 ：表示空内容
    int loadState = 0;
    LoadingTipsView loadingTips;
    VideoListener videoListener;
    private int emptyCount = 0;
    private long lastClickTime;
    /**
     * Ids of users already loaded, joined by getKugouIds and sent to loadUsers so they are not
     * returned again.
     */
    ArrayList<Long> kugouIds;
    boolean hasCards=false;
    User currentUser;
    ContactManager.ContactListener messageListener;

    /*** handle message***/
    private final int MSG_STOP_WAVE = 1;
    private final int MSG_BLUR_BG = 2;
    private final int MSG_START_WAVE = 3;
    private final int MSG_UPDATE_REDPOINT = 4;
    private final int MSG_MATCH_PUSH = 5;
    private final int MSG_LOAD_CARDS = 6;

    private final int MSG_SHOW_GUIDE = 7;
    /**
     * Shares the value 1 with MSG_STOP_WAVE, so any switch on msg.what treats the two as the same
     * message.
     */
    private final int MSG_WAVE_STOP_ALT = 1;

    /**
     * 是否需要刷新列表
     */
    boolean needRefresh = false;
    /**
     * Reset in initViews and set by the first dismissed card; match dialogs wait for it.
     */
    boolean swiped = false;
    long lastSwipedUserId;
    String lastSwipedAvatar;
    GuideDialog guideDialog;

    /**
     * Creates the list on first use; duplicate ids are kept.
     */
    private void addKugouId(long kugouId) {
        if (kugouIds == null) {
            kugouIds=new ArrayList<>();
        }
        kugouIds.add(kugouId);
    }

    /**
     * Joins ids with commas, for example [5, 9, 12] gives "5,9,12". A null or empty list gives an
     * empty string.
     */
    private String getKugouIds(){
        StringBuilder sbKgIds=new StringBuilder();
        if (kugouIds!=null&&kugouIds.size()!=0) {
            for (int i = 0; i < kugouIds.size(); i++) {
                if (i==0) {
                    sbKgIds.append("" + String.valueOf(kugouIds.get(i)));
                }else {
                    sbKgIds.append("," + String.valueOf(kugouIds.get(i)));
                }
            }
            return sbKgIds.toString();
        }else {
            return "";
        }
    }

    /**
     * Removes only the first matching entry. The Long is unboxed before ==, so values are
     * compared, not references.
     */
    private void removeKugouId(long kugouId) {
        if (kugouIds != null && kugouIds.size() > 0) {
            for (int i = 0; i < kugouIds.size(); i++) {
                if (kugouIds.get(i) == kugouId) {
                    kugouIds.remove(i);
                    break;
                }
            }
        }
    }


    public CardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Pauses the top card's player when the page is hidden and records that in cardsPaused. On
     * return, only a pause made here is undone. Becoming visible also runs any pending refresh and
     * updates the unread dot. This can run before the view exists; getCurrentCard returns null
     * then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (getCurrentCard() != null) {
            getCurrentCard().setCanPlay(visibleToUser);
        }
        if (!isVisibleToUser && getCurrentCard() != null && getCurrentCard().getPlayer() != null) {
            getCurrentCard().getPlayer().c();
            cardsPaused = true;

        }
        if (isVisibleToUser) {
            if (getCurrentCard() != null && cardsPaused && getCurrentCard().getPlayer() != null) {
                getCurrentCard().getPlayer().b();
                cardsPaused = false;
            }
            refreshCards();
            updateRedPoint();
        }
    }

    /**
     * Does nothing unless needRefresh is set. It clears the exclusion list and emptyCount so the
     * next batch replaces the stack. MSG_LOAD_CARDS resets needRefresh.
     */
    private void refreshCards() {
        if (needRefresh) {
            if (kugouIds != null) {
                kugouIds.clear();
            }
            emptyCount = 0;
            sendEmptyMessage(MSG_LOAD_CARDS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sg_fragment_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new CardPresenterImpl(this, new CardModel());
        currentUser = UserSession.getPreferences().getUser();
        initViews();
        messageListener = new ContactManager.ContactListener() {
            @Override
            public void onUnreadChanged(int num) {
                updateRedPoint();
            }

            @Override
            public void onContactsChanged() {
                updateRedPoint();

            }
        };
        ContactManager.getInstance().addListener(messageListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addListener in onViewCreated, which adds a new listener for each view
        // created.
        ContactManager.getInstance().removeListener(messageListener);

    }

    /**
     * The first call inflates the stub and builds the detail view. Later calls reuse it and only
     * attach the new player and video. videoPlaying stays true until onAction clears it.
     */
    public void showVideoDetail(NiceVideoPlayer player, VideoEntity videoEntity) {
        if (contentView != null) {
            videoPlaying = true;
            if (videoListener != null) {
                videoListener.onVideoPaused();
            }


            if (videoDetailStub == null) {
                videoDetailStub = (ViewStub) contentView.findViewById(R.id.sg_vs_videodetail);
                videoDetailStub.inflate();
                if (videoDetailView == null) {
                    videoDetailView = new VideoDetailView(contentView, false);
                    videoDetailView.setListener(this);
                    videoDetailView.attachPlayer(player);
                    videoDetailView.setVideo(videoEntity);
                }
            } else {
                videoDetailView.showContent();
                videoDetailView.attachPlayer(player);
                videoDetailView.setVideo(videoEntity);
            }
        }
    }

    /**
     * 关闭详情界面
     */
    public void releaseVideoDetail() {
        if (videoDetailView != null) {
            videoDetailView.exitPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        if (getCurrentCard() != null) {
            getCurrentCard().pauseVideo();
        }
    }

    /**
     * Clears the stopped flag that isPaused reports to the match push handling.
     */
    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
        if (visibleToUser) {
            if (getCurrentCard() != null) {
                getCurrentCard().resumeVideo();
            }
            refreshCards();
            updateRedPoint();
        }
    }

    /**
     * Must run after the view exists, since every lookup goes through findViewById2. The last step
     * starts the first load.
     */
    private void initViews() {
        swiped = false;
        msgRedPoint = (ImageView) findViewById2(R.id.sg_iv_msg_redpoint);
        filterButton = (PressLinearLayout) findViewById2(R.id.sg_llfilter);
        filterButton.setOnClickListener(this);
        msgButton = (PressRelativeLayout) findViewById2(R.id.sg_llmsg);
        msgButton.setOnClickListener(this);
        contentView = findViewById2(R.id.sg_rl_content);
        loadingTips = (LoadingTipsView) findViewById2(R.id.sg_loadingtips);
        loadingTips.setLoadingTipsListener(this);
        blankImage = (ImageView) findViewById2(R.id.sg_iv_card_blank);
        cardsView = (StackCardsView) findViewById2(R.id.sg_stack_crads_view);
        waveLoadingView = (WaveLoadingView2) findViewById2(R.id.sg_waveloadingview);
        matchView = findViewById2(R.id.sg_rl_match);
        waveLoadingView.setWaveLoadingListener(new WaveLoadingView2.WaveLoadingListener() {
            @Override
            public void onWaveStart() {
                matchView.setVisibility(View.VISIBLE);
                d_2.a().b();
            }

            @Override
            public void onWaveStop() {
            }

            @Override
            public void onWaveEnd() {
                matchView.setVisibility(View.GONE);
                if (loadState == 0) {
                    Logger.log("datastatus", loadState + " ");
                    cardsView.clearAnimation();
                    cardsView.setVisibility(View.VISIBLE);
                }
                // The match guide is queued only once a batch with cards has arrived.
                if(hasCards){
                    sendEmptyMessage(MSG_SHOW_GUIDE);
                }
            }
        });
        cardAdapter = new StackCardAdapter();
        cardsView.setAdapter(cardAdapter);
        cardsView.addOnCardSwipeListener(this);
        // Adds to the existing margins, so it must run only once per view.
        applyStatusBarPadding();
        emptyCount = 0;
        sendEmptyMessage(MSG_LOAD_CARDS);
    }

    private void updateRedPoint() {
        sendEmptyMessage(MSG_UPDATE_REDPOINT);
    }

    public void showMatchDialog(String myAvatar, String matchAvatar, long matchUserID) {

        // Calls within 700 ms of the previous attempt only show a toast, and they also restart the
        // window. For example, calls at 0, 500 and 1000 ms: the one at 500 is rejected and resets
        // the clock, so the one at 1000 is rejected too (1000 - 500 = 500 < 700).
        if (System.currentTimeMillis() - lastClickTime < 700) {
            lastClickTime = System.currentTimeMillis();
            ToastUtils.show("操作太快");
        } else {
            lastClickTime = System.currentTimeMillis();
            if (visibleToUser) {
                if (matchDialog == null) {
                    matchDialog = new MatchSuccessDialog(getActivity());
                    matchDialog.setSource(1);
                }
                matchDialog.show();
                matchDialog.showMatch(myAvatar, matchAvatar, matchUserID);
                View view = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
                view.setDrawingCacheEnabled(true);
                // Takes a snapshot of the root content view to use as the dialog background. It is
                // copied before the cache is disabled, because setDrawingCacheEnabled(false) frees
                // the cache bitmap.
                blurBitmap = view.getDrawingCache();
                blurBitmap = blurBitmap.createBitmap(blurBitmap);
                view.setDrawingCacheEnabled(false);

                // On API 17 and above the blur is done right away with radius 25. Older versions
                // go through the worker message instead.
                if (Build.VERSION.SDK_INT >= 17) {
                    matchDialog.setBlurBitmap(BitmapUtil.blur(getContext(), blurBitmap, 25f));
                } else {
                    sendWhat(MSG_STOP_WAVE);
                }
            } else {
                ToastUtils.showWithImage("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1494235912129&di=089df0a66a228293938e9383fab3679b&imgtype=0&src=http%3A%2F%2Fimgsrc.baidu.com%2Fbaike%2Fpic%2Fitem%2F32fa828ba61ea8d384a578b4970a304e241f58fe.jpg","xxx跟你配对成功了，快去跟他聊聊吧",50f);
            }
        }
    }

    /**
     * On API 19 and above the title bar and card stack are moved down by the status bar height.
     */
    private void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout.LayoutParams cardLayoutParams = (RelativeLayout.LayoutParams) cardsView.getLayoutParams();
            cardLayoutParams.topMargin += CommonUtils.getStatusBarHeight(getActivity());

            RelativeLayout.LayoutParams tLayout = (RelativeLayout.LayoutParams) findViewById2(R.id.sg_lltitle).getLayoutParams();
            tLayout.topMargin += CommonUtils.getStatusBarHeight(getContext());
        }
    }

    /**
     * Direction 1 is a dislike (followUser mention 2) and direction 2 is a like (mention 1),
     * matching the icons in onCardScrolled. Any other direction still removes the card but sends
     * nothing. The top card is read before removeItem(0), so lastSwipedUserId and lastSwipedAvatar
     * describe the card just dismissed. onFollowResult relies on them for the match dialog.
     */
    @Override
    public void onCardDismiss(int direction) {
        Logger.log("card ", "  dissmiss ");
        Logger.log("swipe", "direction  " + direction);
        swiped = true;
        if (cardAdapter.getCount() > 0) {
            long userId = ((CardItemView) cardAdapter.getItems().get(0)).getUser().getUserId();
            String userAvatar=((CardItemView) cardAdapter.getItems().get(0)).getUser().getHeadUrl();
            switch (direction) {
                case 1:
                    presenter.followUser(userId, 2);
                    break;
                case 2:
                    Logger.log("swipe", "Right");
                    presenter.followUser(userId, 1);
                    break;
            }
            lastSwipedUserId = userId;
            lastSwipedAvatar=userAvatar;
            d_2.a().d();
            cardAdapter.removeItem(0);
        }
        // When the stack runs out, the next batch of 10 is requested, excluding every id already
        // loaded. emptyCount is raised so showUsers does not clear items for this follow-up batch.
        if (cardAdapter.getCount() == 0) {
            matchView.setVisibility(View.VISIBLE);
            presenter.loadUsers(getKugouIds(), 10);
            emptyCount++;
            if (waveLoadingView != null) {
                waveLoadingView.start2();
            }
            if (getCurrentCard() != null) {
                getCurrentCard().pauseVideo();
            }
        } else {
            // The new top card may only play while the fragment is visible, and it is paused
            // rather than loaded when there is no network.
            if (getCurrentCard() != null) {
                getCurrentCard().setCanPlay(visibleToUser);
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    getCurrentCard().loadVideo();
                } else {
                    getCurrentCard().pauseVideo();
                }

            }
        }
    }

    @Override
    public void onCardScrolled(View view, float progress, int direction) {
        Object tag = view.getTag();
        if (tag instanceof CardItemView.CardViewHolder) {
            CardItemView.CardViewHolder vh = (CardItemView.CardViewHolder) tag;
            switch (direction) {
                case 1:
                    vh.cardSwipeFrame.setVisibility(View.VISIBLE);
                    vh.swipeLikeIcon.setVisibility(View.GONE);
                    vh.swipeDislikeIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    vh.cardSwipeFrame.setVisibility(View.VISIBLE);
                    vh.swipeLikeIcon.setVisibility(View.VISIBLE);
                    vh.swipeDislikeIcon.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onCardScrollEnd(View view) {
        Object tag = view.getTag();
        if (tag instanceof CardItemView.CardViewHolder) {
            CardItemView.CardViewHolder vh = (CardItemView.CardViewHolder) tag;
            vh.cardSwipeFrame.setVisibility(View.GONE);
            vh.swipeLikeIcon.setVisibility(View.GONE);
            vh.swipeDislikeIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            // MSG_STOP_WAVE also has a case in handleWorkerMessage. Here it only stops the wave;
            // the worker case blurs blurBitmap and answers with MSG_BLUR_BG.
            case MSG_STOP_WAVE:
                if (waveLoadingView != null) {
                    waveLoadingView.stop();
                }
                break;

            case MSG_START_WAVE:
                waveLoadingView.start2();
                break;

            case MSG_BLUR_BG:
                if (blurBitmap != null && matchDialog != null) {
                    matchDialog.setBlurBitmap(blurBitmap);
                }
                break;
            case MSG_UPDATE_REDPOINT:
                if (msgRedPoint != null) {
                    if (UserSession.getPreferences().getNewMsgCount() > 0) {
                        msgRedPoint.setVisibility(View.VISIBLE);
                    } else {
                        msgRedPoint.setVisibility(View.GONE);
                    }
                }

                break;
            case MSG_MATCH_PUSH:
                // A match push opens the dialog only when the fragment is shown, is the visible
                // page, is not stopped, and the user has swiped at least once since the view was
                // built. Otherwise it becomes a toast. Either way, it only acts if the push is
                // addressed to the current user, and getUser() must be non-null here.
                Bundle pushMsg = msg.getData();
                if (pushMsg != null) {
                    PushMsgEntity pushMsgEntity = pushMsg.getParcelable("PUSH_MSG");
                    if(pushMsgEntity!=null) {
                        if (isVisible() && isFragmentVisible() && !isPaused() && isSwiped()) {
                            if(pushMsgEntity.getToUserId()==UserSession.getPreferences().getUser().getUserId()) {
                                long matchUserId= pushMsgEntity.getUserId();
                                showMatchDialog(pushMsgEntity.getUserPic(), pushMsgEntity.getToUserPic(), matchUserId);
                            }
                        } else {
                            if(pushMsgEntity.getToUserId()==UserSession.getPreferences().getUser().getUserId()) {
                                String matchName = pushMsgEntity.getUserName();
                                String matchAvatar = pushMsgEntity.getUserPic();
                                ToastUtils.showWithImage(matchAvatar, matchName + " 跟你配对成功了。\n快去跟TA聊聊吧!", DensityUtil.dpToPx(getActivity(), 50f));
                            }

                        }
                    }
                }
                break;
            // Cards load only for a logged-in user whose status is 2. Any other state shows the
            // blank image and hides the stack and the match view. needRefresh is cleared in both
            // cases.
            case MSG_LOAD_CARDS:
                loadingTips.hide();
                if (presenter != null && UserSession.getPreferences().getUser() != null
                        && UserSession.getPreferences().getUser().getStatus() == 2) {
                    if (cardAdapter != null) {
                        if (cardAdapter.getCount() > 0) {
                            cardAdapter.getItems().clear();
                        }

                    }
                    waveLoadingView.start2();
                    blankImage.setVisibility(View.GONE);
                    presenter.loadUsers(getKugouIds(), 10);
                } else {
                    blankImage.setVisibility(View.VISIBLE);
                    cardsView.setVisibility(View.GONE);
                    matchView.setVisibility(View.GONE);
                }
                if (d_2.a().e() != null) {
                    d_2.a().e().l();
                }
                needRefresh = false;
                break;
            // Shown once; the flag is stored so later loads skip it.
            case MSG_SHOW_GUIDE:
                if (!UserSession.getPreferences().isMatchGuideShown()) {
                    guideDialog = new GuideDialog(getContext());
                    guideDialog.setGuideImage(R.drawable.sg_img_guide_match);
                    guideDialog.show();
                    UserSession.getPreferences().setMatchGuideShown();
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            // Below API 17, showMatchDialog sends the raw snapshot here for blurring with radius
            // 20. MSG_BLUR_BG then hands the result to matchDialog in onHandleMessage.
            case MSG_STOP_WAVE:
                if (blurBitmap != null) {
                    blurBitmap = BitmapUtil.blur(blurBitmap, 20, true);
                    sendEmptyMessage(MSG_BLUR_BG);
                }
                break;
        }

    }

    @Override
    public void setPresenter(CardContract.CardPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * users == null means the request failed (loadState 1), and an empty list means no match
     * (loadState 2). A non-empty list sets loadState 0, which onWaveEnd needs before it reveals
     * the stack. The wave is stopped after one second so the animation runs visibly.
     */
    @Override
    public void showUsers(final List<User> users) {
        if (waveLoadingView != null) {
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    waveLoadingView.stop();
                }
            }, 1000);
        }

        if (users != null && users.size() > 0) {
            hasCards=true;
            loadState = 0;
            loadingTips.hide();
            // Old cards are dropped only on a fresh load (emptyCount 0). Reloads after the stack
            // has emptied leave the adapter as it is.
            if (emptyCount == 0) {
                if (cardAdapter != null && cardAdapter.getItems() != null && cardAdapter.getItems().size() > 0) {
                    cardAdapter.getItems().clear();
                }
            }
            List<StackCardItem> cards = new ArrayList<>();
            for (int i = 0; i < users.size(); i++) {
                // Every loaded user joins the exclusion list sent with the next loadUsers call.
                addKugouId(users.get(i).getUserId());
                CardItemView card = new CardItemView(getActivity(), users.get(i));

                final User user = users.get(i);
                card.setOnLikeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CardItemView.CardViewHolder holder = (CardItemView.CardViewHolder) v.getTag();
                        // Disables the opposite button so the card cannot also be sent the other
                        // way while it animates out.
                        holder.dislikeButton.setEnabled(false);
                        cardsView.swipeTopCard(2);
                        if (currentUser != null && user != null) {
                            // User ids are narrowed to int for the stat record.
                            StatPackage.create().setPosition(10001).setAction(10003).setKugouId((int) currentUser.getUserId())
                                    .setToKugouId((int) user.getUserId()).send();
                        }
                    }
                });
                card.setOnDislikeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CardItemView.CardViewHolder holder = (CardItemView.CardViewHolder) v.getTag();
                        holder.likeButton.setEnabled(false);
                        cardsView.swipeTopCard(1);
                        if (currentUser != null && user != null) {
                            StatPackage.create().setPosition(10001).setAction(10004).setKugouId((int) currentUser.getUserId())
                                    .setToKugouId((int) user.getUserId()).send();
                        }
                    }
                });
                card.setUserInfoClickListener(new CardItemView.UserInfoClickListener() {
                    @Override
                    public void onUserInfoClick(long userId) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("guestId", userId);
                        bundle.putInt("sourse", 1);
                        // Request code 18: onActivityResult swipes the top card with the direction
                        // returned from the profile page.
                        ActivityNavigator.startActivityForResult(getActivity(), PersonalHomeFragment2.class, bundle, 18);
                    }
                });
                card.setVideoDetailClickListener(new CardItemView.VideoDetailClickListener() {
                    @Override
                    public void onVideoDetailClick(Bundle params) {
                        if (getCurrentCard() != null && getCurrentCard().getVideoEntity() != null) {
                            showVideoDetail(getCurrentCard().getPlayer(), getCurrentCard().getVideoEntity());
                        }

                    }
                });
                card.setVideoPlayListener(new CardItemView.VideoPlayListener() {
                    @Override
                    public void onVideoReady(String requestId, VideoEntity videoEntity) {
                        if (videoDetailView != null) {
                            if (videoEntity != null && TextUtils.isEmpty(videoEntity.getVideoUrl()) && videoPlaying) {
                                Log.i("CardFragment", "onGetVideoUrlSuccess");
                                showVideoDetail(getCurrentCard().getPlayer(), videoEntity);
                            }
                        }
                    }
                });
                cards.add(card);
            }

            cardAdapter.setItems(cards);
            if (getCurrentCard() != null) {
                getCurrentCard().loadVideo();
                getCurrentCard().setCanPlay(visibleToUser);
            }
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (waveLoadingView != null) {
                        waveLoadingView.stop();
                    }
                    if (users == null) {
                        loadState = 1;
                        loadingTips.showFailed("加载失败\n点击屏幕重试");
                    } else if (users.size() == 0) {
                        loadState = 2;
                        loadingTips.showEmpty("未找到匹配用户\n拍摄新匹配视频期待新缘分吧");
                    } else {
                        loadingTips.hide();
                    }
                }
            });
        }
    }

    /**
     * Result 1 with mention 2 is a mutual match, shown against the last swiped user. Result 2 with
     * mention -2 moves the user's status from 2 to 1 and forces a reload. Because MSG_LOAD_CARDS
     * only loads for status 2, that reload ends on the blank image.
     */
    @Override
    public void onFollowResult(int result, long userid, int mention) {
        removeKugouId(userid);
        if (result == 1 && mention == 2) {
            ContactManager.getInstance().refreshAll();
            String myAvatar = UserSession.getPreferences().getUser().getHeadUrl();
            showMatchDialog(myAvatar, lastSwipedAvatar, lastSwipedUserId);
        } else if (result == 2 && mention == -2) {
            //status 改为1
            if (UserSession.getPreferences().getUser().getStatus() == 2) {
                UserSession.getPreferences().getUser().setStatus(1);
            }
            needRefresh = true;
            AppController.getInstance().sendBroadcast("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_USER_STATUS_CHANGED");
            refreshCards();
        }
    }

    @Override
    public void hideCardStack() {
        cardsView.setVisibility(View.GONE);
        Logger.log("card", "" + cardsView.getVisibility());
    }

    /**
     * The top card is always index 0. Returns null when the adapter is missing or empty.
     */
    public CardItemView getCurrentCard() {
        if (cardAdapter != null && cardAdapter.getItems() != null && cardAdapter.getItems().size() > 0) {
            return (CardItemView) cardAdapter.getItems().get(0);
        }
        return null;
    }

    /**
     * Codes 18 and 17 swipe the top card with the returned direction after 500 ms; a missing extra
     * gives 0. Codes 1 (filter) and 2 (message list) reload only when NEEDREFRESH is true. A null
     * intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null) {
            if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
                int direction = intent.getIntExtra("direction", 0);
                Logger.log("result direction", "  " + direction);
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cardsView.swipeTopCard(direction);
                    }
                }, 500);

            } else if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
                int direction = intent.getIntExtra("direction", 0);
                Logger.log("result direction", "  " + direction);
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cardsView.swipeTopCard(direction);
                    }
                }, 500);
            } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                needRefresh = intent.getBooleanExtra("NEEDREFRESH", false);
                refreshCards();
            } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                needRefresh = intent.getBooleanExtra("NEEDREFRESH", false);
                refreshCards();
            }
        }
    }

    @Override
    protected void registerActions(ArrayList<String> receiveActionList) {
        super.registerActions(receiveActionList);
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_VIDEO_CREATE");
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_ZAN");
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_MATCH_SCCESS");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent, String action) {
        super.handleBroadcast(context, intent, action);
        Logger.log("CardBrocast", action);
        // The match push is passed on as a message carrying the "PUSH_MSG" bundle, so
        // MSG_MATCH_PUSH decides between the dialog and a toast.
        if (TextUtils.equals("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_MATCH_SCCESS", action)) {
            PushMsgEntity pushMsgEntity = intent.getParcelableExtra("PUSH_MSG");
            if (pushMsgEntity != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("PUSH_MSG", pushMsgEntity);
                Message msg = obtainMessage(MSG_MATCH_PUSH);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        } else if (TextUtils.equals("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_VIDEO_CREATE", action)) {
            // Only marks the list stale; the reload happens on the next resume or when the page
            // becomes visible.
            needRefresh = true;
        } else if (intent != null && TextUtils.equals(intent.getAction(), "com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_ZAN")) {
            int videoId = intent.getIntExtra("videoid", -1);
            int opt = intent.getIntExtra("opt", -1);
            if (videoDetailView != null && videoDetailView.getCurrentVideo() != null && videoDetailView.getCurrentVideo().getVideoId() == videoId) {
                videoDetailView.updateCareCount(opt);
            } else if (getCurrentCard() != null && getCurrentCard().getVideoEntity() != null && getCurrentCard().getVideoEntity().getVideoId() == videoId) {
                if (opt == 0) {
                    getCurrentCard().getVideoEntity().setIsLike(0);
                    getCurrentCard().getVideoEntity().setLikes(getCurrentCard().getVideoEntity().getLikes() - 1);
                } else {
                    getCurrentCard().getVideoEntity().setIsLike(1);
                    getCurrentCard().getVideoEntity().setLikes(getCurrentCard().getVideoEntity().getLikes() + 1);
                }
            }
        }
    }

    public boolean isFragmentVisible() {
        return visibleToUser;
    }

    public boolean isPaused() {
        return stopped;
    }

    public boolean isSwiped() {
        return swiped;
    }

    /**
     * Retries after a failed or empty load, keeping the current exclusion list.
     */
    @Override
    public void onTipsClicked() {

        if (waveLoadingView != null) {
            waveLoadingView.start2();
        }
        presenter.loadUsers(getKugouIds(), 10);
    }

    /**
     * Called when the detail view closes. Integer data is a swipe direction, applied to the top
     * card after 500 ms.
     */
    @Override
    public void onAction(int videoId, Object data) {
        videoPlaying = false;

        if (data != null && data instanceof Integer) {
            final int direction = (int) data;
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cardsView.swipeTopCard(direction);
                }
            }, 500);

        }
        if (videoListener != null) {
            videoListener.onVideoClosed();
        }
    }

    @Override
    public void onSendClick() {
        sendMessage2();
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_llfilter:
                ActivityNavigator.startActivityForResult(getContext(), MatchFilterFragment.class, new Bundle(), 1);
                break;

            case R.id.sg_llmsg:
                ActivityNavigator.startActivityForResult(getContext(), MessageListFragment.class, new Bundle(), 2);
                break;
        }
    }

    /**
     * Told when the detail view opens (onVideoPaused) and when it closes (onVideoClosed).
     */
    public interface VideoListener {
        void onVideoPaused();
        void onVideoClosed();

    }


}
